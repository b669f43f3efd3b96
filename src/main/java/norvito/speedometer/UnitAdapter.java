/*
 * Supplies the unit names to the unit spinner, drawing each item from the spinner_text layout with
 * its spinnerTarget text set to the name at that position.
 */
package norvito.speedometer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class UnitAdapter extends BaseAdapter implements SpinnerAdapter{
    private Activity activity;

    private List<String> unitNames = null;

    public UnitAdapter(Activity activity, List<String> unitNames) {
        this.activity = activity;
        this.unitNames = unitNames;
    }

    public String getUnitName(int position){
        return unitNames.get(position);
    }

    @Override
    public int getCount() {
        return unitNames.size() ;
    }

    @Override
    public Object getItem(int position) {
        return getUnitName(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves.
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given, else inflates a new one without attaching
        // it; BaseAdapter's getDropDownView calls getView, so the drop-down list uses this too.
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = activity.getLayoutInflater();
            v = vi.inflate(R.layout.spinner_text, null);

        }

        TextView textSpinner = v.findViewById(R.id.spinnerTarget);
        textSpinner.setText(String.valueOf(unitNames.get(position)));

        return v;
    }
}
