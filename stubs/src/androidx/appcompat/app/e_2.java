// Stand-in for AppCompatActivity: the code names it by this obfuscated name; hands on to
// AppCompatActivity (f0 = getSupportActionBar, m0 = setSupportActionBar, V = getSupportFragmentManager).
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class e_2 extends AppCompatActivity {
    public ActionBar f0() {
        return getSupportActionBar();
    }

    public void m0(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public FragmentManager V() {
        return getSupportFragmentManager();
    }
}
