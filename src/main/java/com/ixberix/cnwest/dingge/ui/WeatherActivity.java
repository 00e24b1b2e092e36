/*
 * Shows a weather forecast screen: a panel for today plus a list of the following days. initData
 * starts a GET through GetWeekWeatherList, whose callback shows a loading dialog, parses the
 * "weatherinfo" JSON into up to six WeatherBean days, writes the first day into the today views
 * and hands the rest to WeatherAdapter for the ListView. Dates and weekdays come from the device
 * clock, while temperature, description, wind and icon come from numbered JSON keys. The callback
 * writes into view fields that initView assigns. The right-hand button swaps this screen for
 * LocationActivity.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestGet;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.tools.WeatherTools;
import com.ixberix.dingge.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【天气预报】页面
 */
public class WeatherActivity extends BaseActivity
{
    private Button btnLeft, btnRightText;
    private TextView tvCenterTitle;

    // 天气预报界面展示控件
    private ImageView ivTodayPic;
    private TextView tvTodayDate, tvTodayWeekday, tvTodayTemperature, tvTodayDescription, tvTodayWindpower;
    private ListView lvWeatherWeek;

    // 等待圈
    private ProgressDialog progressDialog;

    /**
     * 天气预报列表展示变量
     */
    private WeatherAdapter adapter = null;
    /**
     * Every parsed day, with index 0 as today; replaced on each successful response and empty or
     * partial when parsing stops early.
     */
    private List<WeatherBean> weatherItemlist = null;

    /**
     * 当前天气定位类型
     */
    private int typeWeather = 0; // 0->无定位；1->定位城市；2->定位区县

    /**
     * No work of its own beyond the superclass call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // Binds the layout's views, then sets up the back button, the title and the city-switch
        // button.
        setContentView(R.layout.activity_weather);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
        btnRightText = (Button) findViewById(R.id.btnRightFourText);
        
        btnRightText = (Button) findViewById(R.id.btnRightFourText);
        ivTodayPic = (ImageView) findViewById(R.id.ivTodayPic);
        tvTodayDate = (TextView) findViewById(R.id.tvTodayDate);
        tvTodayWeekday = (TextView) findViewById(R.id.tvTodayWeekday);
        tvTodayTemperature = (TextView) findViewById(R.id.tvTodayTemperature);
        tvTodayDescription = (TextView) findViewById(R.id.tvTodayDescription);
        tvTodayWindpower = (TextView) findViewById(R.id.tvTodayWindpower);
        lvWeatherWeek = (ListView) findViewById(R.id.lvWeatherWeek);
        
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; nothing is started.
                WeatherActivity.this.finish();
            }
        });

        // 设置天气预报地点
        switch (typeWeather) {
        // typeWeather is read as it stands when initView runs: 0 shows the fixed default city, 1
        // the located city, 2 the located district, and any other value leaves the layout's title
        // text. initData assigns 1 or 0 in its own body, so only a run of initView after initData
        // reflects that choice.
        case 0:
            tvCenterTitle.setText("西安市");
            break;
        case 1:
            tvCenterTitle.setText(CommonStaticData.LOCATION_CITY);
            break;
        case 2:
            tvCenterTitle.setText(CommonStaticData.LOCATION_DISTRICT);
            break;

        default:
            break;
        }
        btnRightText.setText("切换城市");
        btnRightText.setVisibility(View.VISIBLE);
        btnRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 【天气预报】->点击右上角->进入城市选择页面
                Intent intent = new Intent(aContext, LocationActivity.class);
                // Tags the intent with this screen's name under "ActivityFrom". This screen is
                // then finished, so backing out of the city picker does not return to this
                // instance.
                intent.putExtra("ActivityFrom", "WeatherActivity");
                startActivity(intent);
                WeatherActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Stays null unless LOCATION_CITY is non-null and non-empty; an empty string counts as not
        // located.
        String locatedCity = null;

        if (CommonStaticData.LOCATION_CITY != null && !CommonStaticData.LOCATION_CITY.equals("")) {
            locatedCity = CommonStaticData.LOCATION_CITY;
        }

        try {
            // 天气信息始终按默认城市请求
            String defCity = "西安市";
            // Both branches request the same URL; the only difference is typeWeather, 1 when a
            // city was located and 0 otherwise.
            if (locatedCity != null && !locatedCity.equals("")) {
                // 若定位成功
                typeWeather = 1;
                new GetWeekWeatherList().execute(CommonRequestUrl.GetWeatherService + "?city=" + defCity);
            } else {
                // 若定位不成功
                typeWeather = 0;
                new GetWeekWeatherList().execute(CommonRequestUrl.GetWeatherService + "?city=" + defCity);
            }

        } catch (Exception e) {
            // A failure to build or start the request is only printed; the screen keeps whatever
            // its layout shows.
            e.printStackTrace();
        }
    }

    /**
     * 页面 刷新
     */
    private void refreshUI() {
        // 设置天气预报地点
        if (CommonStaticData.LOCATION_CITY != null) {
            // 若定位城市
            tvCenterTitle.setText(CommonStaticData.LOCATION_CITY);
        } else {
            // 若未定位成功
            tvCenterTitle.setText("西安市");
        }
        // 重新加载【天气预报】数据
        initData();
    }

    /**
     * Left empty; visibility is set directly in initView.
     */
    @Override
    protected void initViewVisible() {
    }

    /**
     * Left empty; the forecast request is started from initData.
     */
    @Override
    protected void LoadData() {

    }

    /**
     * One GET request bound to the activity's mHttpUtils. The inline callback handles the dialog,
     * the parsing and the UI update, and a new instance is created for each execute call.
     */
    private class GetWeekWeatherList extends BaseRequestGet {
        public GetWeekWeatherList() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // Kept in a field so onSuccess and onFailure can dismiss it; both rely on
                    // onStart having run first, because progressDialog is only assigned here.
                    progressDialog = ViewTools.showAppleLoading(aContext, "正在获取天气信息");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Dismissed before parsing, so the dialog closes even when the JSON
                        // handling below throws.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        weatherItemlist = getWeatherListFromJson(jsonObject);

                        // If parsing yielded no days, get(0) throws and the catch below keeps the
                        // previous views. A day without a matching icon shows no picture.
                        ivTodayPic.setBackgroundResource(weatherItemlist.get(0).getImage() == null ? 0
                                : weatherItemlist.get(0).getImage());
                        tvTodayDate.setText(weatherItemlist.get(0).getDate());
                        tvTodayWeekday.setText(weatherItemlist.get(0).getWeekday());
                        tvTodayTemperature.setText(weatherItemlist.get(0).getTemperature());
                        tvTodayDescription.setText(weatherItemlist.get(0).getDescription());
                        tvTodayWindpower.setText(weatherItemlist.get(0).getWindpower());

                        // Days 1 onward go to the list: six parsed days give five rows, and a
                        // single parsed day gives an empty list.
                        List<WeatherBean> nextWeatherlist = new ArrayList<WeatherBean>();
                        for (int i = 1; i < weatherItemlist.size(); i++) {
                            nextWeatherlist.add(weatherItemlist.get(i));
                        }
                        // A new adapter is built for every successful response rather than
                        // updating the previous one.
                        adapter = new WeatherAdapter(aContext, nextWeatherlist);
                        lvWeatherWeek.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure only shows a toast; the today views and the list keep
                    // their previous contents.
                    progressDialog.dismiss();
                    ViewTools.showShortToast(aContext, "网络错误");
                }

                // Reads "weatherinfo" as a string and parses it again as an object, then builds
                // days i = 0 to 5 from keys suffixed i + 1. For example, i = 2 reads temp3,
                // weather3 and wind3. A missing key throws JSONException, which ends the loop, and
                // the days built so far are returned, so the list can hold anywhere from zero to
                // six entries.
                private List<WeatherBean> getWeatherListFromJson(JSONObject json) {
                    List<WeatherBean> weatherList = new ArrayList<WeatherBean>();
                    JSONObject jsonInfo;
                    try {
                        jsonInfo = new JSONObject(json.getString("weatherinfo"));

                        // Both formatters use the device's default locale and time zone; "EEEE"
                        // gives the full weekday name.
                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy年MM月dd日");
                        SimpleDateFormat sdfWeek = new SimpleDateFormat("EEEE");
                        for (int i = 0; i < 6; i++) {
                            String strdate;
                            // Day 0 formats the current instant; later days add i days to a fresh
                            // Calendar, so month and year boundaries roll over correctly.
                            if (i == 0) {
                                strdate = sdfDate.format(new Date());
                            } else {
                                Calendar day = Calendar.getInstance();
                                day.add(Calendar.DAY_OF_YEAR, i);
                                strdate = sdfDate.format(day.getTime());
                            }

                            String strweek;
                            if (i == 0) {
                                strweek = sdfWeek.format(new Date());
                            } else {
                                Calendar day = Calendar.getInstance();
                                day.add(Calendar.DAY_OF_YEAR, i);
                                strweek = sdfWeek.format(day.getTime());
                            }

                            // These values are shown as received, with no unit conversion or
                            // trimming.
                            String temperature = jsonInfo.getString("temp" + (i + 1));
                            String description = jsonInfo.getString("weather" + (i + 1));
                            String windpower = jsonInfo.getString("wind" + (i + 1));
                            // 获取天气图片
                            Integer image = getImageFromInfo(jsonInfo, i);
                            WeatherBean bean = new WeatherBean(image, strdate, strweek, temperature, description,
                                    windpower);
                            weatherList.add(bean);
                        }

                        return weatherList;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return weatherList;
                }

                /**
                 * 获取天气图标
                 */
                private Integer getImageFromInfo(JSONObject json, int index) {
                    // Each day owns two title keys, img_title(2*index+1) and img_title(2*index+2).
                    // For example, index 0 reads img_title1 and img_title2, and index 5 reads
                    // img_title11 and img_title12. The first title that WeatherTools maps to a
                    // non-null resource wins. If the first key is missing, the exception returns
                    // null without trying the second key.
                    Integer image;
                    for (int i = 1; i < 3; i++) {
                        try {
                            String imagetitle = json.getString("img_title" + (index * 2 + i));
                            if (imagetitle != null) {
                                image = WeatherTools.getBigImage(imagetitle);
                                if (image != null) {
                                    return image;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * 天气预报中->【未来几日天气】->列表适配器
     */
    private class WeatherAdapter extends BaseAdapter {
        private Context context;
        private List<WeatherBean> list;

        public WeatherAdapter(Context context, List<WeatherBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the WeatherBean; the day has to be read from list
            // by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeatherBean bean = list.get(position);
            ViewHolder vh;
            // A row is inflated only when no recycled view is offered. Its child views are cached
            // in a ViewHolder stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_weather_week, null, false);
                vh = new ViewHolder();
                vh.ivWeatherPic = (ImageView) convertView.findViewById(R.id.ivWeatherPic);
                vh.tvWeatherDate = (TextView) convertView.findViewById(R.id.tvWeatherDate);
                vh.tvWeatherWeekday = (TextView) convertView.findViewById(R.id.tvWeatherWeekday);
                vh.tvWeatherTemperature = (TextView) convertView.findViewById(R.id.tvWeatherTemperature);
                vh.tvWeatherDescription = (TextView) convertView.findViewById(R.id.tvWeatherDescription);
                vh.tvWeatherWindpower = (TextView) convertView.findViewById(R.id.tvWeatherWindpower);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // 加载数据
            vh.ivWeatherPic.setBackgroundResource(bean.getImage() == null ? 0 : bean.getImage());
            vh.tvWeatherDate.setText(bean.getDate());
            vh.tvWeatherWeekday.setText(bean.getWeekday());
            vh.tvWeatherTemperature.setText(bean.getTemperature());
            vh.tvWeatherDescription.setText(bean.getDescription());
            vh.tvWeatherWindpower.setText(bean.getWindpower());

            return convertView;
        }

        /**
         * Child views of one row, filled once per inflation and reused while the row is recycled.
         */
        private class ViewHolder {
            ImageView ivWeatherPic = null;
            TextView tvWeatherDate = null;
            TextView tvWeatherWeekday = null;
            TextView tvWeatherTemperature = null;
            TextView tvWeatherDescription = null;
            TextView tvWeatherWindpower = null;
        }
    }

    /**
     * Display values for one day. image is a drawable resource id, or null when no icon matched;
     * the strings are shown as received.
     */
    private class WeatherBean extends BaseBean {
        private Integer image;
        private String date;
        private String weekday;
        private String temperature;
        private String description;
        private String windpower;

        public WeatherBean(Integer image, String date, String weekday, String temperature, String description,
                String windpower) {
            this.image = image;
            this.date = date;
            this.weekday = weekday;
            this.temperature = temperature;
            this.description = description;
            this.windpower = windpower;
        }

        public Integer getImage() {
            return image;
        }

        public void setImage(Integer image) {
            this.image = image;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWeekday() {
            return weekday;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getWindpower() {
            return windpower;
        }

        public void setWindpower(String windpower) {
            this.windpower = windpower;
        }

    }
}
