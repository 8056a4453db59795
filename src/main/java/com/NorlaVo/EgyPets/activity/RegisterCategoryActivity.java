/*
 * Shows the service categories passed in the "list" extra through ServiceCategoryAdapter and
 * returns the ones the user ticked. Pressing the choose button collects the ids of checked models
 * into categoryIdArrayList, returns them in the "category" extra with RESULT_OK, and closes the
 * screen. The checked state is read from the isChecked flag on the same model objects that were
 * handed to the adapter.
 */
package com.NorlaVo.EgyPets.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.NorlaVo.EgyPets.Adapter.ServiceCategoryAdapter;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.model.ServiceCategoryModel;
import com.NorlaVo.EgyPets.utilities.BaseActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.view.MyButton;
import com.NorlaVo.EgyPets.view.MyTextView;

import java.util.ArrayList;

public class RegisterCategoryActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    MyTextView mToolbar;
    RecyclerView recyclerView;
    MyButton choose_btn;
    ServiceCategoryAdapter serviceCategoryAdapter;
    /**
     * The empty list is only a default; init replaces it with the list from the intent before the
     * adapter is built.
     */
    ArrayList<ServiceCategoryModel> serviceModelArrayList =new ArrayList<>();

    ArrayList<Integer> categoryIdArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_category);
        init();

    }

    private void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (ResourceUtil.getCurrentLanguage(RegisterCategoryActivity.this).equals("en")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_button);
        }

        setTitle("");
        mToolbar = (MyTextView) findViewById(R.id.toolbar_title);
        mToolbar.setText(R.string.service_type);
        recyclerView = (RecyclerView) findViewById(R.id.item_list);
        choose_btn = (MyButton) findViewById(R.id.choose_btn);
        choose_btn.setOnClickListener(this);


        // The raw cast assumes the caller put an ArrayList of ServiceCategoryModel under "list".
        serviceModelArrayList = (ArrayList) getIntent().getSerializableExtra("list");
        serviceCategoryAdapter = new ServiceCategoryAdapter(serviceModelArrayList, this, this);
        recyclerView.setAdapter(serviceCategoryAdapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // chooseCatrgory must run before putExtra, because it is what fills
            // categoryIdArrayList.
            case R.id.choose_btn:
                chooseCatrgory();
                Intent intent = new Intent();
                // An ArrayList of Integer is Serializable, so it travels as a serializable extra.
                intent.putExtra("category",categoryIdArrayList);
                setResult(RESULT_OK,intent);
                onBackPressed();
                break;
        }

    }

    /**
     * Collects the ids of checked items in list order. Each
     * call starts a fresh list, so earlier choices do not pile up.
     */
    private void chooseCatrgory() {

        // With nothing checked, the returned list is empty rather than null.
        categoryIdArrayList = new ArrayList<>();
        for (ServiceCategoryModel s: serviceModelArrayList) {

            if (s.isChecked()){
                categoryIdArrayList.add(s.getId());
            }

        }

    }
}
