/*
 * Sets the app's location in one of two ways: a fix from the shared location client, or a Shaanxi
 * city picked from a bundled region database. Both paths write the result into CommonStaticData's
 * static fields, persist them through UtilTools, and start a request for that city's air-quality
 * value. The listener is registered in onCreate and unregistered in onDestroy, so fixes reach this
 * screen only while it exists. After a city pick, activityFrom decides whether to open
 * WeatherActivity, simply close, or stay. A fix that carries a province always opens
 * WeatherActivity.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.request.BaseRequestGet;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.db.DBManager;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LocationActivity extends BaseActivity {

    /**
     * Static, so it holds the caller name from the most recent launch's intent extra until
     * initData overwrites it, possibly with null.
     */
    private static String activityFrom = null;

    private Button btnLeft;
    private Button btnSetCity;
    private Button btnReLocation;
    private TextView tvCenterTitle;
    private ProgressBar pbLocation;
    private Context aContext = LocationActivity.this;

    /**
     * Filled by getSxCity. cityMap maps a city name to its code for getSxRegion, and cityList
     * keeps the names in query order for the picker dialog.
     */
    private Map<String, String> cityMap = new HashMap<String, String>();
    private List<String> cityList = new ArrayList<String>();
    private List<String> regionList = new ArrayList<String>();

    public MyLocationListenner myListener = new MyLocationListenner();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationSettings();
        // When a province is already stored, the button shows province, city and district joined
        // with no separators.
        if (CommonStaticData.LOCATION_PROVINCE != null) {
            btnReLocation.setText(CommonStaticData.LOCATION_PROVINCE + CommonStaticData.LOCATION_CITY + CommonStaticData.LOCATION_DISTRICT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
        pbLocation = (ProgressBar) findViewById(R.id.pbLocation);
        btnReLocation = (Button) findViewById(R.id.btnReLocation);
        btnSetCity = (Button) findViewById(R.id.btnSetCity);

        if (btnLeft != null) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        tvCenterTitle.setText("地理位置");

        btnReLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        btnSetCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when the database produced at least one city; with an
                // empty list the button does nothing.
                if ((cityList != null) && (cityList.size() >= 1)) {
                    final String[] citys = new String[cityList.size()];
                    for (int i = 0; i < cityList.size(); i++) {
                        citys[i] = cityList.get(i);
                    }
                    new AlertDialog.Builder(aContext).setTitle("请选择城市").setItems(citys, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selCity = citys[which];
                            if (regionList != null) {
                                // A manual pick fixes the province to this literal, clears the
                                // district and builds the address from province plus city.
                                // LOCATION_COORDINATE keeps its earlier value.
                                CommonStaticData.LOCATION_PROVINCE = "陕西省";
                                CommonStaticData.LOCATION_CITY = selCity;
                                CommonStaticData.LOCATION_DISTRICT = "";
                                CommonStaticData.LOCATION_ADDRESS = "陕西省" + selCity;
                                dialog.dismiss();
                                bindpmdata();
                                // Persisting happens right after the PM request starts; that
                                // request finishes later and only updates LOCATION_PM.
                                UtilTools.setSPFromLocationData(aContext);
                                // 判断上一个界面是否为WeatherActivity
                                if (activityFrom != null && activityFrom.equals("WeatherActivity")) {
                                    Intent intent = new Intent(aContext, WeatherActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (activityFrom != null && activityFrom.equals("NewsCustomActivity")) {
                                    finish();
                                }
                            }
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        activityFrom = getIntent().getStringExtra("ActivityFrom");
        // activityFrom must be read here, before any city pick, because the dialog handler
        // branches on it.
        getSxCity();
    }

    /**
     * Both collections are cleared first, so repeated calls add no duplicates. A name that occurs
     * twice in the table still appears twice in cityList, while cityMap keeps only its last code.
     */
    private void getSxCity() {
        cityList.clear();
        cityMap.clear();
        DBManager dbManager = new DBManager(aContext);
        SQLiteDatabase db = dbManager.openDatabase(DBManager.DB_PATH + "/"
                + "regioncode1");
        Cursor cursor = db.query("shaanxi_code", new String[]{"name",
                "code"}, "substr(code,3,4)='00'", null, null, null, null);
        int column_cityname = cursor.getColumnIndex("name");
        int column_citycode = cursor.getColumnIndex("code");
        while (cursor.moveToNext()) {
            String cityname = cursor.getString(column_cityname);
            String citycode = cursor.getString(column_citycode);
            cityList.add(cityname);
            cityMap.put(cityname, citycode);
        }
        cursor.close();
        db.close();
    }


    /**
     * Looks up the city's code and collects every row that shares its first two characters,
     * excluding the rows getSxCity treats as cities. Returns true only when at least one region is
     * found, and false for an unknown city. The code needs at least two characters, or substring
     * throws.
     */
    private boolean getSxRegion(String city) {
        regionList.clear();
        String cityCode = cityMap.get(city);
        if (cityCode != null) {
            DBManager dbManager = new DBManager(aContext);
            SQLiteDatabase db = dbManager.openDatabase(DBManager.DB_PATH + "/"
                    + "regioncode1");
            Cursor cursor = db.query("shaanxi_code", new String[]{"name"},
                    "substr(code,1,2)='" + cityCode.substring(0, 2) + "' and substr(code,3,4)<>'00'", null, null,
                    null, null);
            int column_regionname = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                String regionname = cursor.getString(column_regionname);
                regionList.add(regionname);
            }
            cursor.close();
            db.close();
            if (regionList != null && regionList.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    @Override
    protected void initViewVisible() {

    }

    @Override
    protected void LoadData() {

    }

    /**
     * mLocationClient is dereferenced without a null check, so the application must have created
     * it before this activity starts.
     */
    public void LocationSettings() {
        BaseApplication.mLocationClient.registerLocationListener(myListener);
    }

    /**
     * The progress bar appears on every call, but a fix is requested only when the client exists
     * and has started. Otherwise nothing here hides the bar again.
     */
    public void requestLocation() {
        pbLocation.setVisibility(View.VISIBLE);
        if (BaseApplication.mLocationClient != null && BaseApplication.mLocationClient.isStarted()) {
            BaseApplication.mLocationClient.requestLocation();
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored, which leaves the progress bar visible and every stored
            // field unchanged.
            if (location != null) {
                CommonStaticData.LOCATION_PROVINCE = location.getProvince();
                CommonStaticData.LOCATION_CITY = location.getCity();
                CommonStaticData.LOCATION_DISTRICT = location.getDistrict();
                CommonStaticData.LOCATION_ADDRESS = location.getAddrStr();
                // Stored as "latitude,longitude"; for example 34.26 and 108.94 give
                // "34.26,108.94".
                CommonStaticData.LOCATION_COORDINATE = location.getLatitude() + "," + location.getLongitude();
                bindpmdata();
                UtilTools.setSPFromLocationData(aContext);
                String province = location.getProvince();
                String city = location.getCity();
                String conty = location.getDistrict();
                pbLocation.setVisibility(View.GONE);
                // When the fix carries a province the flow moves on to WeatherActivity. Otherwise
                // the button shows the unknown text and the user stays here.
                if (province != null) {
                    Intent intent = new Intent(aContext, WeatherActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    btnReLocation.setText("未知");
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    //获取当日pm信息
    private class GetTodayPM extends BaseRequestGet {
        public GetTodayPM() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The body must be a JSON array. With three entries, the "aqi" of index 2
                        // (the last one) becomes LOCATION_PM; an empty array leaves it unchanged.
                        // Parse errors are only printed.
                        if (responseInfo.result != null) {
                            JSONArray jsonResult = new JSONArray(responseInfo.result);
                            if (jsonResult != null && jsonResult.length() != 0) {
                                CommonStaticData.LOCATION_PM = jsonResult.getJSONObject(jsonResult.length() - 1).getString("aqi");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }

    private void bindpmdata() {
        try {
            // Drops the last character of the city name, so "西安市" becomes "西安" in the query. A
            // null or empty city throws; the exception is caught and no request is sent.
            String city = CommonStaticData.LOCATION_CITY.substring(0, CommonStaticData.LOCATION_CITY.length() - 1);
            new GetTodayPM().execute(CommonRequestUrl.GetTodayPMService + "?city=" + city);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same listener instance that onCreate registered, so later fixes no
        // longer reach this activity.
        BaseApplication.mLocationClient.unRegisterLocationListener(myListener);
    }
}
