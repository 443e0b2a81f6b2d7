/*
 * Shows the live device tree one level at a time and lets the user open folders and DVRs, search,
 * and start playback. The position is kept in currentLevel and currentParent. Each RefreshListView
 * call fetches that level from CommonData into nodeList, which is both the adapter's data and the
 * list that click positions index into. Polling started in onResume and the update broadcast both
 * post REFRESH to the UI-thread handler, which rebuilds the current level unless a search result
 * is showing. With the "addDevice" extra the screen acts as a picker: the chosen node goes into
 * CommonData and the screen finishes with RESULT_OK.
 */
package com.WeltaRen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;
import com.Player.Core.PlayerClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AcLiveList extends Activity {

    /**
     * Last DVR node opened. refreshData uses it to decide whether the rebuilt level gets the
     * all-device row on top, and GoBack replaces it with the parent node.
     */
    private PlayNode lastNode;
    /**
     * Message code posted to handler to rebuild the current level on the UI thread.
     */
    public static final int REFRESH = -1;
    public static final String SPACE = "        ";
    public static final int MAX_LEN = 12;

    TextView tvLive, tvFavorite;// 直播，回放两种切换
    /**
     * Node id whose children form the current list; 0 stands for the root when no parent is found.
     */
    private int currentParent;// 层级的父节点
    public int currentLevel = 0;
    public int searchLevel = 0;
    private ListView lvLive;
    private EditText searchInput; // 文件搜索框
    private ImageButton btnSearch ;// 进行搜索
     private Button btnLiveBack;
    private TextView tvListTitle;

    /**
     * While true, list clicks open children through GetDevChildrenList instead of changing levels,
     * and refreshData leaves the search result in place.
     */
    private Boolean isSearch = false;
    List<String> sNodeName;
    public static List<Integer> indexs;
    public static Vector<UnitItem> Uitem = new Vector<UnitItem>();
    public static Vector<GroupItem> Gvector = new Vector<GroupItem>();
    public static Vector<MyTreeItem> Lvector = new Vector<MyTreeItem>();
    public static List<String> labels = new ArrayList<String>();

    public static String currentPid = "";
    public static String currentTitle = "";
    List<String> sDeviceId;
    private LiveAdapter adapter;
    private List<PlayNode> nodeList;

    /**
     * True when opened with the "addDevice" extra. The screen then picks a node for its caller
     * instead of playing it, and no all-device row is added under DVRs.
     */
    private boolean isFromLive = false;
    /**
     * Polling flag read by the background thread after each sleep; the loop ends once it is false,
     * which onPause and onDestroy set.
     */
    private boolean isRefresh = true;
    UpdateReceiver upReceiver;
    public static final String ACTION_LIVE_LIST = "action_live_list";
    private MyReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_live_list);

        // Registered here and unregistered in onDestroy, so the refresh broadcast is received for
        // the whole lifetime, also while paused.
        upReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_RECEIVER");
        registerReceiver(upReceiver, filter);

        // Typed keys that no view handles are tried as menu shortcuts.
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        isFromLive = getIntent().getBooleanExtra("addDevice", false);

        // Views must exist before the adapter is attached and the first list is built below.
        InitView();

        // writeToXML writes into this folder, so it must be set before any save.
        StreamData.NodelistXmlname = "//data//data//" + getPackageName();


        // The adapter must be set before RefreshListView, which hands it the node list.
        adapter = new LiveAdapter(this, false);
        lvLive.setAdapter(adapter);

        // 获得当前层级以及父节点
        currentLevel = getIntent().getIntExtra("level", 0);
        // currentParent is still 0 here, so the first list is the requested level under the root.
        RefreshListView(currentLevel, currentParent);
    }

    public void InitView() {
        searchInput = (EditText) findViewById(R.id.search_input);
        btnSearch = (ImageButton) findViewById(R.id.btnLiveSearch);
        btnSearch.setOnClickListener(new OnSearch());

        btnLiveBack = (Button) findViewById(R.id.btnLiveBack);
        btnLiveBack.setOnClickListener(new OnBack());

        tvListTitle = (TextView) findViewById(R.id.tvListTitle);
        tvListTitle.setText(getResources().getString(R.string.live));

        lvLive = (ListView) findViewById(R.id.lvLive);
        lvLive.setOnItemClickListener(new OnItemClick());

    }

    @Override
    protected void onResume() {
        Log.d("resume", "resume");
        // Rebuilds the list at once on return, then starts a polling thread that keeps running
        // while isRefresh stays true.
        handler.sendEmptyMessage(REFRESH);
        refreshListData();
        lvLive.clearFocus();
        super.onResume();
    }

    /**
     * Created on the main thread as a field initializer, so handleMessage runs there; background
     * code posts REFRESH here instead of touching views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    refreshData();
                    break;
            }
        }
    };

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast of ACTION_LIVE_LIST steps back the same way the back button does outside
            // picker mode.
            GoBack();
        }
    }

    private void RegisterReceiver() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(ACTION_LIVE_LIST);
        registerReceiver(receiver, filter);
    }

    public void refreshData() {
        // Skipped during a search so that polling does not replace the result list.
        if (!isSearch) {
            if (lastNode != null) {
                // The all-device row is added only for a DVR level outside picker mode, matching
                // what the click handler built when that DVR was opened.
                if (lastNode.IsDvr()) {
                    if (isFromLive == false) {
                        RefreshListView(lastNode, currentLevel, currentParent);
                    } else {
                        RefreshListView(currentLevel, currentParent);
                    }
                } else {
                    RefreshListView(currentLevel, currentParent);
                }
            } else {
                RefreshListView(currentLevel, currentParent);
            }
        }
    }

    public void refreshListData() {
        isRefresh = true;

        // Every 30 seconds asks the server for changes, and posts REFRESH when GetDataFromServer
        // reports new data, because only the UI thread may touch the list. isRefresh is checked
        // again after the sleep, so a pause during the wait skips the request. An interrupt or any
        // exception ends the loop.
        new Thread() {
            public void run() {

                try {
                    while (isRefresh) {
                        Thread.sleep(30 * 1000);

                        if (isRefresh) {
                            // 刷新列表
                            boolean isUpdata = CommonData
                                    .GetDataFromServer(StreamData.playerclient);
                            if (isUpdata) {
                                Log.e("live_updata", "列表刷新~~~~~~~~~~~~·~~~~~");
                                handler.sendEmptyMessage(REFRESH);
                            }
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            };

        }.start();
    }

    /**
     * 设置节点
     */
    public void RefreshListView(int level, int ParentId) {


        // Replaces nodeList so later click positions match the rows shown. The title comes from
        // the currentParent field, not from ParentId; every caller passes the same value.
        nodeList = CommonData.GetList(level, ParentId);
        Log.d("nodelist", "nodelist" + nodeList.size());
        adapter.setNodeList(nodeList);
        String title = CommonData.GetCurrentParentName(
                getString(R.string.live), currentParent);
        tvListTitle.setText(title);
    }

    public void RefreshListView(PlayNode node, int level, int ParentId) {
        Log.d("RefreshListView", "   --------> RefreshListView     ");

        nodeList = CommonData.GetList(level, ParentId);
        // Prepends a play-all row built with -1 at position 0, so each real node moves down one
        // position. Clicks still match because nodeList is the adapter's list.
        nodeList.add(0, PlayNode.CreateSimplePlayNode(getString(R.string.all_device), -1));
        Log.d("nodelist", "nodelist" + nodeList.size());
        adapter.setNodeList(nodeList);

        String title = CommonData.GetCurrentParentName(
                getString(R.string.live), currentParent);
        tvListTitle.setText(title);
    }

    class OnToolBoxClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TextView view = (TextView) v;
            switch (v.getId()) {
            }
        }
    }

    void playThisNode(PlayNode lastNode) {


        // A positive result from CheckPoporNot for the real-play permission means the node may be
        // viewed; otherwise a no-right dialog is shown.
        int isRightplay = StreamData.playerclient.CheckPoporNot(lastNode.node,
                PlayerClient.NPC_D_MPI_MON_USER_POP_REALPLAY);

        if (isRightplay > 0) {

            if (isFromLive) {
                // A device id of "-1" selects the whole current list for playback instead of one
                // node; the caller reads CommonData.PlayList or playNode after RESULT_OK.
                if (("-1").equals(lastNode.getDeviceId())) {
                    CommonData.PlayList = nodeList;

                } else {
                    CommonData.playNode = lastNode;
                }

                Intent intent = new Intent();
                this.setResult(RESULT_OK, intent);
                this.finish();

            } else {


                // Outside picker mode the chosen node or list reaches AcLive through CommonData.
                // playIsDvr marks list playback, and parent names this screen.
                Intent intent = new Intent(this, AcLive.class);
                if (("-1").equals(lastNode.getDeviceId())) {
                    CommonData.PlayList = nodeList;
                    intent.putExtra("playIsDvr", true);

                } else {
                    CommonData.playNode = lastNode;
                }
                intent.putExtra("parent", AcLiveList.class.getName());
                startActivity(intent);
            }
        } else {
            CommonData.showRightDialog(AcLiveList.this,
                    R.string.no_right_play);
        }

    }

    /**
     * 列表项点击处理事件
     */
    class OnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            // position indexes nodeList, which must be the list last given to the adapter; every
            // branch below that rebuilds the list assigns both.
            PlayNode lastNode = nodeList.get(position);
            if (!isSearch) {

                if (lastNode.IsDirectory()) {

                    // A directory row with device id "-1" is played. Any other directory is
                    // entered by raising the level and making its node id the parent.
                    if (("-1").equals(lastNode.getDeviceId())) {
                        playThisNode(lastNode);

                    } else {


                        currentLevel++;
                        Log.d("currentLevel", currentLevel + "");
                        currentParent = lastNode.node.dwNodeId;

                        RefreshListView(currentLevel, currentParent);
                    }


                } else if (lastNode.IsDvr()) {

                    // Entering a DVR also records it in lastNode, so a later refresh rebuilds the
                    // same view, with or without the all-device row.
                    currentLevel++;
                    AcLiveList.this.lastNode = lastNode;
                    Log.d("currentLevel", currentLevel + "");
                    currentParent = lastNode.node.dwNodeId;

                    if (isFromLive == false) {
                        RefreshListView(lastNode, currentLevel, currentParent);
                    } else {
                        RefreshListView(currentLevel, currentParent);
                    }



                } else {

                    // A node that is neither a directory nor a DVR is played directly.
                    playThisNode(lastNode);
                }


            } else {
                // In search mode children come from GetDevChildrenList and currentLevel is left
                // unchanged, so GoBack ends the search and returns to the level shown before it.
                if (lastNode.IsDirectory()) {


                    if (("-1").equals(lastNode.getDeviceId())) {
                        playThisNode(lastNode);

                    } else {

                        tvListTitle.setText(lastNode.getName());
                        nodeList = CommonData.GetDevChildrenList(nodeList
                                .get(position));
                        adapter.setNodeList(nodeList);
                    }

                } else if (lastNode.IsDvr()) {

                    tvListTitle.setText(lastNode.getName());
                    nodeList = CommonData.GetDevChildrenList(nodeList
                            .get(position));
                    if (isFromLive == false) {
                        nodeList.add(0, PlayNode.CreateSimplePlayNode(getString(R.string.all_device), -1));
                        adapter.setNodeList(nodeList);
                    } else {
                        adapter.setNodeList(nodeList);
                    }
                } else {
                    playThisNode(lastNode);
                }
            }
        }
    }

    /**
     * 返回上一步列表
     */
    class OnBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
           // Outside picker mode GoBack also ends a search. In picker mode back only walks up
           // levels, and at the top level it cancels and returns to the caller.
           if (isFromLive == false) {
                GoBack();

            } else {

                if (currentLevel > 0) {
                    currentLevel--;
                    // Steps up one level: the parent node's id becomes the new parent, or 0 when
                    // GetParent finds none. Example: at level 2 under node 57, whose parent is 12,
                    // the result is level 1 under 12.
                    PlayNode parent = CommonData.GetParent(currentParent);
                    if (parent == null) {
                        currentParent = 0;
                    } else {
                        currentParent = parent.node.dwNodeId;
                    }
                    RefreshListView(currentLevel, currentParent);
                    Log.d("currentLevel", currentLevel + "");
                } else {
                    Intent intent = new Intent();
                    AcLiveList.this.setResult(RESULT_CANCELED, intent);
                    AcLiveList.this.finish();

                }

            }


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key follows the same rules as the on-screen back button and is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("error", "back");

            if (isFromLive == false) {
                GoBack();

            } else {

                if (currentLevel > 0) {
                    currentLevel--;
                    PlayNode parent = CommonData.GetParent(currentParent);
                    if (parent == null) {
                        currentParent = 0;
                    } else {
                        currentParent = parent.node.dwNodeId;
                    }
                    RefreshListView(currentLevel, currentParent);
                    Log.d("currentLevel", currentLevel + "");
                } else {
                    Intent intent = new Intent();
                    AcLiveList.this.setResult(RESULT_CANCELED, intent);
                    AcLiveList.this.finish();

                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void GoBack() {



        // Leaving a search restores the list of the level that was open before it, and clears the
        // query box if it has text.
        if (isSearch) {
            isSearch = false;

            if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                searchInput.setText("");
            }

            RefreshListView(currentLevel,
                    currentParent);
        } else {

            if (currentLevel > 0) {
                currentLevel--;
                // lastNode becomes the parent, so a later refresh adds the all-device row only if
                // that parent is a DVR.
                PlayNode parent = CommonData.GetParent(currentParent);
                lastNode = parent;
                if (parent == null) {
                    currentParent = 0;
                } else {
                    currentParent = parent.node.dwNodeId;
                }
                RefreshListView(currentLevel, currentParent);
                Log.d("currentLevel", currentLevel + "");
            } else {
                // At the top level, back opens the main category screen and finishes this one.
                Intent intent = new Intent(AcLiveList.this, AcMainCategory.class);
                startActivity(intent);
                finish();
            }



        }


    }

    public static void assginAddress(MyTreeItem item) {

    }

    /**
     * 搜索
     */
    class OnSearch implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Search mode is set even when the query is empty, so refreshes stay paused until
            // GoBack ends it.
            isSearch = true;

            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                Toast.makeText(AcLiveList.this, R.string.intput_keyword,
                        Toast.LENGTH_SHORT).show();
            } else {
                tvListTitle.setText(getString(R.string.search_result));
                // Results replace nodeList, so clicks index into the search results.
                nodeList = CommonData.GetResult(searchInput.getText()
                        .toString());

                adapter.setNodeList(nodeList);
            }
        }
    }

    @Override
    protected void onDestroy() {



        // Pairs with the registration in onCreate. Clearing isRefresh lets the polling thread end
        // after its sleep.
        unregisterReceiver(upReceiver);

        isRefresh = false;
        super.onDestroy();
    }

    public void writeToXML() {
        // Builds one Item element per name in sNodeName, which must be filled first; saveToXml
        // does this. Example: names A and B give the root tag, one Item line for each, then the
        // closing root tag.
        String content = "";
        String xmlstr = null;
        for (int j = 0; j < sNodeName.size(); j++) {

            content += "<Item sNodeName=\"" + sNodeName.get(j) + "\"/>\n";
        }

        xmlstr = "<root>\n" + content + "</root>";

        try {
            // Any existing file is deleted and recreated, so the write replaces the whole content.
            // The bytes use the platform default charset, and any I/O error is only printed.
            File file = new File(StreamData.NodelistXmlname + "//" + StreamData.NodelistXmlname_1);

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            try {
                randomFile.write(xmlstr.getBytes(), 0, xmlstr.getBytes().length);
            } finally {
                randomFile.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void saveToXml() {
        // Collects each row's name from the current nodeList, whatever it holds, search results
        // included, then writes them out.
        sNodeName = new ArrayList<String>();
        List<String> sDeviceId = new ArrayList<String>();

        for (int i = 0; i < nodeList.size(); i++) {
            sNodeName.add(nodeList.get(i).getName());
            sDeviceId.add(nodeList.get(i).getDeviceId());
        }
        writeToXML();
    }

    @Override
    protected void onPause() {
        // Polling stops here; onResume starts it again.
        isRefresh = false;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Replays the list's layout animation when the screen comes back from the stopped state.
        lvLive.startLayoutAnimation();
    }

    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any MY_RECEIVER broadcast triggers the same rebuild as polling, through the handler.
            handler.sendEmptyMessage(REFRESH);
        }
    }
}
