// Stand-in for fr.ganfra.materialspinner.MaterialSpinner, a library class that no package
// registry serves. It holds only what the app uses: a plain spinner on which the app calls
// setAdapter and getSelectedItemPosition (both inherited).
package fr.ganfra.materialspinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
