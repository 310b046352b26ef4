/*
 * Lists the current user's punch-card records in a pull-to-refresh, load-more list, fetched 20 at
 * a time. The uid comes from the private account preferences, and pageIndex is the shared paging
 * state: refresh resets it to 1, load-more increments it before requesting, and the network
 * callback rolls it back when a later page fails or parses to null. A first-page result replaces
 * the list, and later pages append to it. After every reply the adapter is notified and both list
 * indicators are stopped. LoadAsyncTask fetches the same page through a web-service call and
 * merges it the same way, but it never rolls back pageIndex.
 */
package com.lorberia.Kindergarten;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.adapter.CardRecodeAdapter;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.LoadingCircleView;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;
import com.lorberia.Kindergarten.widget.dulistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 类  名： PunchCardActivity
 * 说  明：打卡记录
 */
public class PunchCardActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
    private final static String TAG = "PunchCardActivity";
    private LinearLayout settings_back;
    /**
     * 加载圈
     */
    private LoadingCircleView image_loading;
    private XListView xlistview;
    private CardRecodeAdapter adapter;
    /**
     * The adapter is built from this list, and every merge clears or adds to it in place rather
     * than reassigning it.
     */
    private List<Map<String, String>> mList;
    private String userid = "";
    /**
     * One-based page number sent with each request; it is changed before the request and read
     * again in the callback.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punch_card_activity);
        mList = new ArrayList<>();
        adapter = new CardRecodeAdapter(this,mList);
        // Reads the uid from the account preferences file, falling back to an empty string when it
        // is not stored.
        userid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
        init();
    }

    private void init() {
        settings_back = (LinearLayout) findViewById(R.id.settings_back);
        settings_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xlistview = (XListView) findViewById(R.id._xlistview);
        // A transparent cache colour hint lets the list background show through while it scrolls.
        xlistview.setCacheColorHint(0);
        xlistview.setPullLoadEnable(true);
        xlistview.setXListViewListener(this);
        xlistview.setAdapter(adapter);

        // The first load runs with pageIndex 1, so its result fills an empty list.
        loadData();
    }

    private void loadData(){
        version1GetCardRecode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the callback clear the list before adding, so a refresh
        // replaces the old records.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Example: after pages 1 and 2, this asks for page 3; if page 3 fails, the callback sets
        // pageIndex back to 2, so the next load-more asks for 3 again.
        pageIndex++;
        loadData();
    }

    private void onLoad() {
        // Builds the last-refreshed label, for example "刚刚2024年05月01日  14:30" in this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        String currentDate = sdf.format(new Date());

        // Both indicators are stopped whichever gesture started the load, so neither is left
        // spinning.
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        xlistview.setRefreshTime("刚刚" + currentDate);
    }

    /**
     * Runs the same page request through ServiceUtil on a background thread and merges the result
     * on the UI thread in onPostExecute.
     */
    class LoadAsyncTask extends AsyncTask<Void, Void, List<Map<String, String>>> {

        @Override
        protected List<Map<String, String>> doInBackground(Void... params) {
            String result = null;
            // This local shadows the activity's list only inside doInBackground; the mList in
            // onPostExecute is the activity field.
            List<Map<String, String>> mList = null;
            try {
                List<String> paramList = new ArrayList<String>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", userid);
                jsonObject.put("pageIndex", pageIndex);
                jsonObject.put("pageSize", "20");
                paramList.add(jsonObject.toString());
                String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl,
                        ParameterUtil.webWs_userInfo, "version1GetCardRecode", paramList,
                        PunchCardActivity.this);
                result = JsonFormater.divisionStr(strResult);
                // Any exception from building the request, calling the service or parsing is
                // swallowed, leaving the return value null, which onPostExecute treats as a failed
                // load.
                mList = JsonFormater.cardRecodeJsonToList(result);

            } catch (Exception e) {
            } finally {
                SystemOut.println("result " + result);
            }
            return mList;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> result) {
            super.onPostExecute(result);
            if(dialog!=null){
                dialog.dismiss();
            }
            if (result != null) {
                if (pageIndex == 1) {
                    mList.clear();
                }
                // Both branches append: into an empty list at index 0, otherwise at the end. For
                // example, 20 existing rows plus a 20-row page gives 40.
                if (mList.isEmpty()) {
                    mList.addAll(0,result);
                }else {
                    mList.addAll(mList.size(),result);
                }
            } else {
                // Whether a null result shows a toast depends on the static
                // JsonFormater.ERROR_STATE_VALUE.
                if (JsonFormater.ERROR_STATE_VALUE == 1) {
                    Toast.makeText(PunchCardActivity.this, "数据获取失败...",
                            Toast.LENGTH_SHORT).show();
                }
            }
            adapter.notifyDataSetChanged();
            onLoad();
        }

    }

    /**
     * 打卡记录
     */
    private void version1GetCardRecode() {
        RequestParams params = new RequestParams();
        params.put("uid", userid);
        params.put("pageIndex", pageIndex);
        // The page size is sent as the string "20", matching the JSON request in LoadAsyncTask.
        params.put("pageSize", "20");
        ApiClient.get("version1GetCardRecode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG, "version1GetCardRecode:" + new String(responseBody));
                disDialog();
                // The raw body is parsed directly, whereas LoadAsyncTask runs
                // JsonFormater.divisionStr on the service reply before parsing.
                List<Map<String, String>> result = JsonFormater.cardRecodeJsonToList(new String(responseBody));
                if (result != null) {
                    // With pageIndex 1 (first load or refresh), the old rows are dropped so the
                    // new page replaces them.
                    if (pageIndex == 1) {
                        mList.clear();
                    }
                    if (mList.isEmpty()) {
                        mList.addAll(0,result);
                    }else {
                        mList.addAll(mList.size(),result);
                    }
                } else {
                    // The page that brought nothing is asked for again by the next load-more.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    if (JsonFormater.ERROR_STATE_VALUE == 1) {
                        Toast.makeText(PunchCardActivity.this, "数据获取失败...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                adapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "version1GetCardRecode:" + error.toString());
                disDialog();
                Toast.makeText(PunchCardActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
                // Same rollback as for a null result; page 1 never drops below 1, so a failed
                // refresh simply retries page 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                onLoad();
            }
        });
    }
}
