/* Working replacement for Android-PickerView (not served here), written from this app's calls:
   one column with the items' toString(); submit gives the chosen index. */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker options1;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor, int submitColor) {
        super(context, cancelColor, submitColor);
        this.listener = listener;
        options1 = addColumn();
        options1.setWrapSelectorWheel(false);
    }

    public void setPicker(List<T> optionsItems) {
        String[] labels = new String[optionsItems.size()];
        for (int i = 0; i < labels.length; i++) {
            // Only String.valueOf labels an item here; the library first asks getPickerViewText()
            // of items that implement IPickerViewData.
            labels[i] = String.valueOf(optionsItems.get(i));
        }
        options1.setDisplayedValues(null);
        options1.setMinValue(0);
        options1.setMaxValue(Math.max(0, labels.length - 1));
        options1.setDisplayedValues(labels.length > 0 ? labels : null);
        options1.setValue(0);
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onOptionsSelect(options1.getValue(), 0, 0, v);
        }
    }
}
