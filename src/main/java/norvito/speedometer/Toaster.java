/*
 * Shows a toast for a given duration, either centred or at a given gravity.
 */
package norvito.speedometer;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Toaster
{
    // A location of -1 centers the toast
    public static void showToast(Context ctx, String message, int location, int duration)
    {
        Toast toast = Toast.makeText(ctx, message, duration);
        if(location == -1){
        	  toast.setGravity(Gravity.CENTER, 0, 0);
        } else
        {
        	  // Other values go to setGravity as gravity flags with no offset.
        	  toast.setGravity(location, 0, 0);
        }
        
        toast.show();	
    }
}
