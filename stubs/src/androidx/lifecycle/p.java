// Stand-in for MutableLiveData: the code names it by this obfuscated name; hands on to
// MutableLiveData (n = setValue).
package androidx.lifecycle;

public class p<T> extends MutableLiveData<T> {
    public void n(T value) {
        setValue(value);
    }
}
