/*
 * A search screen made of a text field and a result list. Both the keyboard's search action and
 * the search icon only hide the keyboard, and cancel closes the screen. Tapping a row's type 11
 * control deletes that row from the list.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.adapter.SearchAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.MRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends BaseActivity implements View.OnClickListener, MRecyclerItemClickListener {

    private Context context = this;

    private boolean isInit = false;
    private SearchAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private boolean isLoading;
    private TextView cancelBtn;
    private ImageView searchImg;
    private int currPage = 1;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        cancelBtn = findViewById(R.id.searchUI_cancelButton);
        searchImg = findViewById(R.id.searchUI_searchImg);
        searchEdit = findViewById(R.id.searchUI_searchEdit);
        mRecyclerView = findViewById(R.id.searchUI_recyclerView);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SearchAdapter(context);
        mAdapter.setMClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        cancelBtn.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        // Setting the search IME option makes the keyboard show a search key, whose press reaches
        // the listener below as IME_ACTION_SEARCH.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action is consumed, by returning true. Any other action returns
                // false and is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard(searchEdit);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchUI_cancelButton: {
                finishMine();
                break;
            }
            case R.id.searchUI_searchImg: {
                hideKeyboard(searchEdit);
                break;
            }
            default:break;
        }
    }

    @Override
    public void onItemClick(int position, int type, View... view) {
        switch (type) {
            // Click type 10 is accepted but triggers nothing.
            case 10: {

                break;
            }
            case 11: {
                // The row at position is removed from the adapter's data, and the whole list is
                // redrawn.
                mAdapter.getDatas().remove(position);
                mAdapter.notifyDataSetChanged();
                break;
            }
            default:break;
        }
    }

    private void initData() {
        if (!isLoading) {
            isLoading = true;
            List<String> blankRows = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                blankRows.add("");
            }
            mAdapter.setDatas(blankRows);
            isLoading = false;
        }
    }

}
