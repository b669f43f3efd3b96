package android.support.a.a;

/**
 * Lock that guards the pools of 4- and 8-slot arrays shared by every d.
 */
class a {
}
