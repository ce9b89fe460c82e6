// Stand-in for the old support library's FragmentActivity (android.support.v4.app.FragmentActivity):
// Glide 3 and AndPermission name it in overloads, so javac needs the type to pick with(Context). Not
// used at run time.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
