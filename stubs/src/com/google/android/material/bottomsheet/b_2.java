// Stand-in for BottomSheetDialogFragment: the code names it by this obfuscated name (as a base
// class); hands on to BottomSheetDialogFragment.
package com.google.android.material.bottomsheet;

public class b_2 extends BottomSheetDialogFragment {
}
