/*
 * Collects a 12-digit code through an on-screen keypad and returns it to the calling activity.
 * Twelve display cells and a parallel string array share one cursor, numIndex, which marks the
 * highlighted cell. Digit keys fill the cursor cell and move the cursor right. Delete clears a
 * cell and may step the cursor back. Tapping a cell moves the cursor there, but never past the
 * first empty cell before it. Writing into the last cell joins all twelve entries and hands them
 * back as the "battery" result extra with RESULT_OK.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.utils.InputFormatUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入电池编号
 */

public class InputCodeActivity extends BaseActivity implements View.OnClickListener {

    private Context context = this;

    /**
     * Display cells on screen; codeNumArrs holds the same digits as strings at the same indices,
     * and the joined result is built from that array, not from the views.
     */
    private TextView[] numTxArrs = new TextView[12];
    private String[] codeNumArrs = new String[12];
    private Button[] keyBoards = new Button[10];
    /**
     * Cursor in the range 0 to 11: the cell that receives the next digit and the only cell shown
     * with the selected background.
     */
    private int numIndex;
    private boolean isLoading;
    private Map<String, String> scanMaps;


    private ImageView backImg;//返回
    private LinearLayout keyBoardDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        scanMaps = new HashMap<>();

        backImg = findViewById(R.id.codeInputUI_backImg);

        numTxArrs[0] = findViewById(R.id.codeInputUI_numTx01);
        numTxArrs[1] = findViewById(R.id.codeInputUI_numTx02);
        numTxArrs[2] = findViewById(R.id.codeInputUI_numTx03);
        numTxArrs[3] = findViewById(R.id.codeInputUI_numTx04);
        numTxArrs[4] = findViewById(R.id.codeInputUI_numTx05);
        numTxArrs[5] = findViewById(R.id.codeInputUI_numTx06);
        numTxArrs[6] = findViewById(R.id.codeInputUI_numTx07);
        numTxArrs[7] = findViewById(R.id.codeInputUI_numTx08);
        numTxArrs[8] = findViewById(R.id.codeInputUI_numTx09);
        numTxArrs[9] = findViewById(R.id.codeInputUI_numTx10);
        numTxArrs[10] = findViewById(R.id.codeInputUI_numTx11);
        numTxArrs[11] = findViewById(R.id.codeInputUI_numTx12);

        keyBoards[0] = findViewById(R.id.codeInputUI_keyboard00);
        keyBoards[1] = findViewById(R.id.codeInputUI_keyboard01);
        keyBoards[2] = findViewById(R.id.codeInputUI_keyboard02);
        keyBoards[3] = findViewById(R.id.codeInputUI_keyboard03);
        keyBoards[4] = findViewById(R.id.codeInputUI_keyboard04);
        keyBoards[5] = findViewById(R.id.codeInputUI_keyboard05);
        keyBoards[6] = findViewById(R.id.codeInputUI_keyboard06);
        keyBoards[7] = findViewById(R.id.codeInputUI_keyboard07);
        keyBoards[8] = findViewById(R.id.codeInputUI_keyboard08);
        keyBoards[9] = findViewById(R.id.codeInputUI_keyboard09);

        keyBoardDelete = findViewById(R.id.codeInputUI_keyboardDelete);

        backImg.setOnClickListener(this);

        // All cells, keys and the delete button share this activity as one listener, so onClick
        // tells them apart by view id.
        for (int i = 0; i < numTxArrs.length; i++) {
            numTxArrs[i].setOnClickListener(this);
        }
        for (int i = 0; i < keyBoards.length; i++) {
            keyBoards[i].setOnClickListener(this);
        }
        keyBoardDelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Keypad ids map to the digit they enter, and cell ids map to their zero-based index, so
        // numTx01 is cell 0.
        switch (v.getId()) {
            case R.id.codeInputUI_backImg:
                finishMine();
                break;
            case R.id.codeInputUI_keyboard00:
                setInputNum(0);
                break;
            case R.id.codeInputUI_keyboard01:
                setInputNum(1);
                break;
            case R.id.codeInputUI_keyboard02:
                setInputNum(2);
                break;
            case R.id.codeInputUI_keyboard03:
                setInputNum(3);
                break;
            case R.id.codeInputUI_keyboard04:
                setInputNum(4);
                break;
            case R.id.codeInputUI_keyboard05:
                setInputNum(5);
                break;
            case R.id.codeInputUI_keyboard06:
                setInputNum(6);
                break;
            case R.id.codeInputUI_keyboard07:
                setInputNum(7);
                break;
            case R.id.codeInputUI_keyboard08:
                setInputNum(8);
                break;
            case R.id.codeInputUI_keyboard09:
                setInputNum(9);
                break;
            case R.id.codeInputUI_keyboardDelete:
                // Delete clears the cursor cell if it holds a digit and leaves the cursor in
                // place. Otherwise it clears the previous cell and moves back to it. For example,
                // with cells 0 to 2 filled and the cursor on empty cell 3, cell 2 is cleared and
                // the cursor becomes 2. At index 0 with an empty cell nothing changes.
                if (!InputFormatUtils.isEmpty(codeNumArrs[numIndex])) {
                    numTxArrs[numIndex].setText("");
                    codeNumArrs[numIndex] = "";
                } else {
                    if (numIndex != 0) {
                        numTxArrs[numIndex - 1].setText("");
                        codeNumArrs[numIndex - 1] = "";
                        numIndex--;
                    }
                }
                // The cursor may have moved, so the highlight is repainted.
                setInputColor();
                break;
            case R.id.codeInputUI_numTx01:
                checkInputNumber(0);
                break;
            case R.id.codeInputUI_numTx02:
                checkInputNumber(1);
                break;
            case R.id.codeInputUI_numTx03:
                checkInputNumber(2);
                break;
            case R.id.codeInputUI_numTx04:
                checkInputNumber(3);
                break;
            case R.id.codeInputUI_numTx05:
                checkInputNumber(4);
                break;
            case R.id.codeInputUI_numTx06:
                checkInputNumber(5);
                break;
            case R.id.codeInputUI_numTx07:
                checkInputNumber(6);
                break;
            case R.id.codeInputUI_numTx08:
                checkInputNumber(7);
                break;
            case R.id.codeInputUI_numTx09:
                checkInputNumber(8);
                break;
            case R.id.codeInputUI_numTx10:
                checkInputNumber(9);
                break;
            case R.id.codeInputUI_numTx11:
                checkInputNumber(10);
                break;
            case R.id.codeInputUI_numTx12:
                checkInputNumber(11);
                break;
        }
    }

    /**
     * Scans only the cells before the tapped one for an empty entry. The cursor lands on the first
     * empty one, or on the tapped cell if none is empty. For example, with cells 0 and 1 filled,
     * tapping cell 5 puts the cursor on cell 2.
     */
    private void checkInputNumber(int index) {
        int firstEmpty = -1;
        for (int i = 0; i < index; i++) {
            if (InputFormatUtils.isEmpty(codeNumArrs[i])) {
                firstEmpty = i;
                break;
            }
        }

        if (firstEmpty == -1) {
            numIndex = index;
        } else {
            numIndex = firstEmpty;
        }

        setInputColor();
    }

    /**
     * Repaints all twelve cells so that exactly the cell at numIndex gets the selected background.
     */
    private void setInputColor() {

        for (int i = 0; i < numTxArrs.length; i++) {
            if (i == numIndex) {
                numTxArrs[i].setBackgroundResource(R.mipmap.qrcode_num_selected);
            } else {
                numTxArrs[i].setBackgroundResource(R.mipmap.qrcode_num_normal);
            }
        }

    }

    /**
     * Stores the digit in both the cell's text and codeNumArrs at the cursor.
     */
    private void setInputNum(int value) {
        numTxArrs[numIndex].setText(value + "");
        codeNumArrs[numIndex] = "" + value;
        // Below the last index the cursor advances by one, so it never goes past 11.
        if (numIndex < numTxArrs.length - 1) {
            numIndex++;
            setInputColor();
        } else {
            // A digit written into cell 11 completes the input, whichever way the cursor reached
            // that cell.
            StringBuffer sb = new StringBuffer();

            // The entries are appended in cell order, so cell 0 becomes the first character of the
            // returned code.
            for (int i = 0; i < codeNumArrs.length; i++) {
                sb.append(codeNumArrs[i]);
            }

            Intent intent = new Intent();
            // The caller reads the joined code under the "battery" key when the result code is
            // RESULT_OK.
            intent.putExtra("battery",sb.toString());
            setResult(RESULT_OK,intent);

            finishMine();
        }

    }

}
