/*
 * Two-step bottom-sheet picker: the user chooses a province, then one of its cities, and both
 * names go to a listener. The lists come from string array resources. One RecyclerView and adapter
 * serve both steps, and chooseType tells onItemClick which step a tap belongs to. Two tabs switch
 * between the lists while an underline slides between them. A city list is found by the province's
 * index, as the array named "city_" plus that index. The province array and the city_N arrays must
 * therefore keep the same order.
 */
package com.evlador.user.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.library.witget.dialog.BaseBottomDialog;
import com.evlador.user.R;
import com.evlador.user.adapter.AreaAdapter;
import com.evlador.user.common.MRecyclerItemClickListener;

import java.util.Arrays;
import java.util.List;

public class AreaBottomDialog extends BaseBottomDialog implements View.OnClickListener, MRecyclerItemClickListener {

    private Context context;
    private ImageView closeImg;
    private TextView provinceTx, cityTx;
    private RecyclerView mRecyclerView;
    private AreaAdapter mAdapter;
    private View bottomLine, rootView;
    /**
     * 0 while provinces are listed and 1 while cities are listed. It starts at 0, matching the
     * province list loaded in initView.
     */
    private int chooseType;
    private LinearLayoutManager mLayoutManager;
    private List<String> provinceList,cityList;
    private String provinceName,cityName;
    private OnSelectAreaListener onSelectAreaListener;
    /**
     * Half the screen width, the distance the underline slides between the two tabs.
     */
    private int gridItemWidth;

    public AreaBottomDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View onCreateView() {
        rootView = View.inflate(mCtx, R.layout.dialog_area, null);
        return rootView;
    }

    @Override
    public void initDialogLogic() {
        initView();
    }

    private void initView() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        gridItemWidth = dm.widthPixels / 2;
        closeImg = rootView.findViewById(R.id.areaDialog_closeImg);
        provinceTx = rootView.findViewById(R.id.areaDialog_provinceTx);
        cityTx = rootView.findViewById(R.id.areaDialog_cityTx);
        mRecyclerView = rootView.findViewById(R.id.areaDialog_recyclerView);
        bottomLine = rootView.findViewById(R.id.areaDialog_line);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AreaAdapter(context);
        mAdapter.setMClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        closeImg.setOnClickListener(this);
        provinceTx.setOnClickListener(this);
        cityTx.setOnClickListener(this);
        setProvinceData();
        // Opens on the province step, with the province tab marked selected.
        provinceTx.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.areaDialog_cityTx:
                // Shows the chosen province's cities again, as the province tab reloads provinces.
                setCityData(provinceList.indexOf(provinceName));
                startAnimation(1);
                provinceTx.setEnabled(true);
                cityTx.setEnabled(false);
                chooseType = 1;
                break;
            case R.id.areaDialog_closeImg:
                dismiss();
                break;
            case R.id.areaDialog_provinceTx:
                startAnimation(0);
                setProvinceData();
                provinceTx.setEnabled(false);
                cityTx.setEnabled(true);
                chooseType = 0;
                break;
        }
    }

    private void startAnimation(int status) {
        if(status == 1){
            // Slides the underline from 0 to gridItemWidth over 400 ms, e.g. 0 to 540 px on a 1080
            // px screen. Status 0 plays it in reverse.
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLine,"translationX",0,gridItemWidth).setDuration(400);
            animator.start();
        }else{
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomLine,"translationX",gridItemWidth,0).setDuration(400);
            animator.start();
        }
    }

    @Override
    public void onItemClick(int position, int type, View... views) {
        switch (type) {
            // Only type 1 from the adapter counts as a row tap. Other types are ignored.
            case 1:
                switch (chooseType) {
                    case 0:
                        // The tapped position is both the province's index in the list and the
                        // suffix of its city array, e.g. the third province loads "city_2".
                        provinceName = mAdapter.getDatas().get(position);
                        setCityData(position);
                        startAnimation(1);
                        provinceTx.setEnabled(true);
                        cityTx.setEnabled(false);
                        // The city tab shows "请选择" until a city is picked, and the province tab
                        // now shows the chosen name.
                        cityTx.setText("请选择");
                        cityTx.setVisibility(View.VISIBLE);
                        provinceTx.setText(provinceName);
                        chooseType = 1;
                        break;
                    case 1:
                        cityName = mAdapter.getDatas().get(position);
                        // Without a listener, tapping a city does nothing and the dialog stays
                        // open.
                        if (onSelectAreaListener != null) {
                            // The dialog is dismissed before the listener runs, so the listener
                            // may open other UI.
                            dismiss();
                            onSelectAreaListener.onSelectAreaName(provinceName, cityName);
                        }
                        break;
                }
                break;
        }
    }

    public void setOnSelectAreaListener(OnSelectAreaListener onSelectAreaListener) {
        this.onSelectAreaListener = onSelectAreaListener;
    }

    private void setProvinceData() {
        // The province array is read from resources once and kept for later switches back to the
        // province tab.
        if(provinceList == null){
            provinceList = Arrays.asList(context.getResources().getStringArray(R.array.province));
        }
        // The adapter's own list is cleared and refilled, then the whole list is redrawn.
        mAdapter.getDatas().clear();
        mAdapter.getDatas().addAll(provinceList);
        mAdapter.notifyDataSetChanged();
    }

    private void setCityData(int position) {
        // getIdentifier returns 0 when no "city_N" array exists, and getStringArray(0) then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier("city_" + position, "array", context.getPackageName());
        cityList = Arrays.asList(context.getResources().getStringArray(id));
        mAdapter.getDatas().clear();
        mAdapter.getDatas().addAll(cityList);
        mAdapter.notifyDataSetChanged();
    }

    public interface OnSelectAreaListener {
        void onSelectAreaName(String provinceName, String cityName);
    }
}
