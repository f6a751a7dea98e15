// Stand-in for FragmentPagerAdapter: the code names it by this obfuscated name; hands on to
// FragmentPagerAdapter (the subclass overrides getCount/getPageTitle/getItem by their real names).
package androidx.fragment.app;

public abstract class m extends FragmentPagerAdapter {
    public m(FragmentManager fm) {
        super(fm);
    }
}
