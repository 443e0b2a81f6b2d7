/*
 * Shows a video-on-demand catalogue as a list that the user walks one tree level at a time. The
 * catalogue is downloaded once per server address on a worker thread and parsed into groups
 * (Gvector) and entries (Lvector). disptchDirection then flattens it into Uitem, where each group
 * is followed by its subtree and carries child counts. refreshListView filters Uitem through
 * GetItems by level, parent id and keyword, and keeps the row-to-Uitem positions in indexs. A
 * tapped group opens the next level; a tapped entry picks its player through assginAddress and
 * opens AcVod. Search state, the current level and parent, and the row texts live in static fields
 * shared by every instance.
 */
package com.WeltaRen;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanveZo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AcVodList extends ListActivity implements View.OnClickListener {

    private LiveAdapter adapter;
    private Button btnVodBack;
    private ImageButton btnSearch;
    private TextView tvListTitle;

    /**
     * Uitem is the flattened tree in display order, with every group followed by its whole
     * subtree. disptchDirection takes the groups it places out of Gvector while building it.
     */
    public static Vector<UnitItem> Uitem = new Vector<UnitItem>();
    public static Vector<GroupItem> Gvector = new Vector<GroupItem>();
    public static Vector<MyTreeItem> Lvector = new Vector<MyTreeItem>();
    /**
     * Text of the rows on screen, including each group's "(n)" suffix; IsInList matches a search
     * keyword against it.
     */
    public static List<String> labels = new ArrayList<String>();
    /**
     * Row k of the list shows Uitem.get(indexs.get(k)); GetItems replaces the list on every call,
     * so it stays null until the first listing.
     */
    public static List<Integer> indexs;// 索引
    /**
     * Level and parent id of the rows last asked for; a search broadcast carries them, and the
     * handler reuses them to redraw once the download finishes.
     */
    public static int currentLevel = 1;
    public static String currentPid = "0";
    /**
     * Keyword filter of the current listing, empty for no filter; it is kept so the redraw after a
     * download applies the same filter.
     */
    private String currentKey = "";
    /**
     * Working copy of the flattened tree while disptchDirection inserts into it; Uitem is rebuilt
     * from it after each pass.
     */
    static Vector<UnitItem> ordered = new Vector<UnitItem>();
    /**
     * Written by listShow and SearchlistShow; it holds only entries whose isHide is false.
     */
    static Vector<UnitItem> showitem = new Vector<UnitItem>();
    static Vector<UnitItem> searchItems = new Vector<UnitItem>();
    /**
     * Static so that it outlives the instance that handles the search and then finishes; the next
     * instance reads it to choose the result title, the Back label and a hidden search button.
     */
    private static boolean isSearchView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_live_list);
        // Typing on the keyboard starts a local search, just as the search button does.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

        btnSearch = (ImageButton) findViewById(R.id.btnLiveSearch);
        btnSearch.setOnClickListener(new OnSearch());

        btnVodBack = (Button) findViewById(R.id.btnLiveBack);
        btnVodBack.setOnClickListener(new OnBack());

        tvListTitle = (TextView) findViewById(R.id.tvListTitle);
        tvListTitle.setText(getResources().getString(R.string.vod));

        Intent intent = getIntent();
        AcceptIntent(intent);
        System.out.println("VodList:OnCreate");
        btnVodBack.setText(R.string.Back);
    }

    private void AcceptIntent(Intent intent) {
        String keyWord = intent.getStringExtra("query");
        String action = intent.getAction();
        String pid = intent.getStringExtra("pid");
        // The value is -1 when the extra is absent, which refreshListView treats as a request for
        // the top level.
        int level = intent.getIntExtra("level", -1);
        String key = intent.getStringExtra("key");
        System.out.println("keyWord:" + keyWord + "----action:" + action);
        if (action != null) {
            System.out.println("不为空");
            if (Intent.ACTION_SEARCH.equals(action)) {
                //查找
                Intent searchIntent = new Intent("search");
                searchIntent.putExtra("what", 5);
                searchIntent.putExtra("pid", AcVodList.currentPid);
                searchIntent.putExtra("level", AcVodList.currentLevel);

                // The keyword is tested against the rows shown now, counts included, so with a row
                // "News(3)" the keyword "3" counts as found, while a match in another branch of
                // the tree does not.
                if (IsInList(keyWord)) {
                    //重新显示查找的结果
                    searchIntent.putExtra("key", keyWord);
                    isSearchView = true;
                } else {
                    searchIntent.putExtra("key", "");
                    isSearchView = false;
                    Toast.makeText(this, getResources().getString(R.string.not_found), Toast.LENGTH_LONG).show();
                }
                sendBroadcast(searchIntent);
                // This instance only forwards the search and finishes before building any list.
                finish();
                System.out.println("执行了查找");
                return;
            }
        }
        // When the intent is not a search, the static isSearchView flag, which an earlier instance
        // may have set, chooses the title, the back label and the search button before the rows
        // are drawn.
        if (isSearchView) {
            tvListTitle.setText(R.string.search_result);
            btnVodBack.setText(R.string.Back);
            btnSearch.setVisibility(View.INVISIBLE);//搜索状态下隐藏搜索按钮
        } else {
            tvListTitle.setText(R.string.vod);
            btnVodBack.setText(R.string.left);
            btnSearch.setVisibility(View.VISIBLE);//没有搜索状态显示搜索按钮
        }
        // level is -1 when the intent had no extras, which lists the top level; a null pid keeps
        // the current parent and a null key clears the filter.
        refreshListView(level, pid, key);
    }

    /**
     * Shows the rows of GetItems (groups as "name(n)", n direct children), which keeps indexs in
     * step, and keeps them in labels. Level 0 (a tab opening, back from a search) is the
     * top: level 1 under "0"; no pid (a search result) is the current one. The tree is read first,
     * once per address (oldvodurl), from the VOD list at STR_URL.
     */
    private void refreshListView(int level, String pid, String keyWord) {
        // Example: GoBack passes 0, so the list restarts at level 1 under parent "0" whatever pid
        // holds.
        if (level <= 0) {
            level = 1;
            pid = "0";
        }
        currentLevel = level;
        currentPid = pid == null ? currentPid : pid;
        // A null key becomes empty, which GetItems treats as matching every name, since any string
        // contains "".
        currentKey = keyWord == null ? "" : keyWord;
        // Until the tree for this address is loaded, the call only starts the download and
        // returns. The handler calls back here with the saved level, parent and key after setting
        // oldvodurl, so that second call takes the listing path.
        if (!StreamData.STR_URL.equals(StreamData.oldvodurl)) {
            new Thread() {
                public void run() {
                    byte[] data = Utility.ReadUrl("http://" + StreamData.STR_URL + "/VodList.aspx");
                    // The handler was created with the activity, so the bytes are parsed and the
                    // list is drawn on the main thread, not on this worker.
                    handler.obtainMessage(0, data).sendToTarget();
                }
            }.start();
            return;
        }
        List<String> items = GetItems(currentLevel, currentPid, currentKey);
        for (int i = 0; i < items.size(); i++) {
            // GetItems has just rebuilt indexs in the same order as items, so position i finds the
            // UnitItem behind row i. The suffix counts the group's direct subgroups and entries
            // together; for example, a group with two subgroups and one entry shows as "News(3)".
            UnitItem item = Uitem.get(indexs.get(i));
            if (item.isDir) {
                items.set(i, items.get(i) + "(" + item.Gitem.NextChild + ")");
            }
        }
        labels.clear();
        labels.addAll(items);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    /** The VOD list read on a worker thread: parsed (state 1) and laid out, then shown. */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every shared vector, ordered included, is emptied first, because disptchDirection
            // appends to them and a reload would otherwise mix two trees.
            Uitem.clear();
            ordered.clear();
            Gvector.clear();
            Lvector.clear();
            OperateXML xml = new OperateXML(Gvector, Lvector);
            xml.read((byte[]) msg.obj, 1);
            // On failure oldvodurl is left unchanged, so the next refreshListView downloads again.
            if (xml.statue != 1) {
                Toast.makeText(AcVodList.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            disptchDirection();
            // It is recorded only after the tree is built, so the refresh below lists rows instead
            // of downloading once more.
            StreamData.oldvodurl = StreamData.STR_URL;
            refreshListView(currentLevel, currentPid, currentKey);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position is a row of the adapter set in refreshListView, mapped back to Uitem through
        // indexs.
        int index = indexs.get(position);
        UnitItem item = Uitem.get(index);
        // A group opens the next level under its id with no keyword, which also drops any search
        // filter.
        if (item.isDir) {
            //点击含有子目录的GroupItem,显示当前目录下的数据
            refreshListView(item.level + 1, item.Gitem.id, "");
        } else {
            // assginAddress stores the caption, the address and the player type in static fields
            // before AcVod starts; a negative type means the address matched none of the known
            // schemes.
            int ret = assginAddress(item.Titem);
            if (ret < 0) {
                openOptionsDialog("不支持的格式!");
            } else {
                Intent intent = new Intent(AcVodList.this, AcVod.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    private void openOptionsDialog(String MessageTip) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage(MessageTip)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        })
                .show();
    }

    /**
     * Chooses the player by a scheme found anywhere in the address, not only at the start: rtsp
     * gives 2, rmsp gives 4, http containing "dsv" or "DSV" gives 1, any other address gives -1,
     * and a null item gives -1. rtsp is checked first.
     */
    public static int assginAddress(MyTreeItem titem) {
        if (titem == null) {
            StreamData.PlayerType = -1;
        } else {
            StreamData.Caption = AcLogin.currentCaption = titem.caption;
            StreamData.TargetUrl = titem.address;
            if (StreamData.TargetUrl.indexOf("rtsp://") >= 0) {
                StreamData.PlayerType = 2;
            } else if (StreamData.TargetUrl.indexOf("rmsp://") >= 0) {
                StreamData.PlayerType = 4;
            } else if (StreamData.TargetUrl.indexOf("http://") >= 0) {
                if (StreamData.TargetUrl.indexOf("dsv") >= 0 || StreamData.TargetUrl.indexOf("DSV") >= 0) {
                    StreamData.PlayerType = 1;
                } else {
                    StreamData.PlayerType = -1;
                }
            } else {
                StreamData.PlayerType = -1;
            }
        }
        // The result is also left in StreamData.PlayerType, so callers can read it either way.
        return StreamData.PlayerType;
    }

    /**
     * Builds Uitem from Gvector and Lvector and fills NextChild and totalChild of each group. It
     * expects Uitem and ordered to start empty, as the handler leaves them. Gvector ends up empty,
     * or holding only the groups it could not place. Roots come first, then one pass per depth,
     * then each entry is slotted in after its group's subtree.
     */
    public static void disptchDirection() {
        int i, j, l;
        int Gsize, Lsize, size;
        // With no groups, every entry becomes a visible item with no Gitem, in Lvector order.
        if (Gvector.size() == 0) {
            for (l = 0; l < Lvector.size(); l++) {
                UnitItem unitem = new UnitItem();
                unitem.isDir = false;
                unitem.isHide = false;
                unitem.Titem = Lvector.get(l);
                unitem.route = Lvector.get(l).caption;
                Uitem.add(unitem);
            }
            return;
        }
        UnitItem unObj;
        for (i = 0; i < Gvector.size(); i++) {
            // Each root found is removed and the scan restarts at index 0 (i = -1, then i++),
            // because the removal shifts the later groups down one place.
            if (Gvector.get(i).parentid.equals("0")) {
                unObj = new UnitItem();
                unObj.isDir = true;
                unObj.isHide = false;
                unObj.route = Gvector.get(i).name;
                unObj.Gitem = Gvector.get(i);
                unObj.Gitem.isExpand = true;
                unObj.level = 1;
                Uitem.add(unObj);
                ordered.add(unObj);

                Gvector.remove(Gvector.get(i));
                i = -1;
            }
        }

        int level = 2;
        int index;
        String pid;
        while (Gvector.size() != 0) {
            Gsize = Gvector.size();
            for (l = 0; l < Gsize; l++) {
                // "" + name turns a null name into the text "null" and leaves other names
                // unchanged, so trim and toLowerCase on these names cannot meet null; only groups
                // not yet placed are touched.
                Gvector.get(l).name = "" + Gvector.get(l).name;
            }
            size = Uitem.size();
            // A pass only sees parents already in Uitem. Groups placed in this pass go into
            // ordered, not Uitem, so their own children wait for the next pass, and every group
            // placed in a pass gets the same level.
            for (j = 0; j < size; j++) {
                for (i = 0; i < Gvector.size(); i++) {
                    if (Gvector.get(i).parentid.equals(Uitem.get(j).Gitem.id)) {
                        unObj = new UnitItem();
                        unObj.Gitem = Gvector.get(i);
                        unObj.isDir = true;
                        unObj.isHide = true;
                        unObj.route = Uitem.get(j).route + "-" + Gvector.get(i).name.trim();
                        unObj.Gitem.isExpand = true;
                        unObj.level = level;
                        index = ordered.indexOf(Uitem.get(j));
                        // The insert point is just past the parent's current subtree, so siblings
                        // keep Gvector order. Example: root A sits at 0 with totalChild 0, so B
                        // goes to 1; the counters then raise A.totalChild to 1, so sibling C goes
                        // to 0 + 1 + 1 = 2, giving A, B, C. The counters must be updated before
                        // the next insert for this to hold.
                        ordered.insertElementAt(unObj, index + 1 + Uitem.get(j).Gitem.totalChild);
                        //当前节点的下一个孩子节点数加1
                        pid = unObj.Gitem.parentid;
                        calculateNextChildNum(pid);
                        //当前节点以及当前节点所有的祖辈节点全部加1
                        calculateTotalChildNum(pid);
                        Gvector.remove(Gvector.get(i));
                        // The scan restarts after the removal, as in the root loop.
                        i = -1;
                    }
                }
            }
            // Uitem is rebuilt from ordered so the next pass can find this pass's groups as
            // parents.
            Uitem.clear();
            for (i = 0; i < ordered.size(); i++) {
                Uitem.add(ordered.get(i));
            }
            level++;
            // A pass that places no group leaves only groups whose parent is missing; they are
            // dropped, like leaves without a group.
            if (Gvector.size() == Gsize) {
                break;
            }
        }
        //把叶子节点插入到所属目录之后
        UnitItem unitem;
        String pid2;
        size = Uitem.size();
        Lsize = Lvector.size();
        for (l = 0; l < Lsize; l++) {
            for (j = 0; j < size; j++) {
                // Only the first group with a matching id receives the entry, because of the break
                // below.
                if (Lvector.get(l).parentid.equals(Uitem.get(j).Gitem.id)) {
                    // isExpand false marks a group that holds entries; ExpandItem does not recurse
                    // into such a group.
                    Uitem.get(j).Gitem.isExpand = false;
                    unitem = new UnitItem();
                    unitem.isDir = false;
                    unitem.isHide = true;
                    unitem.route = Uitem.get(j).route + "-" + Lvector.get(l).caption.trim();
                    unitem.Titem = Lvector.get(l);
                    unitem.level = Uitem.get(j).level + 1;
                    index = ordered.indexOf(Uitem.get(j));
                    // Entries go after the whole subtree, so within a group all subgroups come
                    // before its entries, and the entries keep Lvector order.
                    ordered.insertElementAt(unitem, index + Uitem.get(j).Gitem.totalChild + 1);
                    //当前节点的下一个子目录节点数加1
                    pid2 = unitem.Titem.parentid;
                    calculateNextChildNum(pid2);
                    //当前节点以及当前节点所有的祖辈节点全部加1
                    calculateTotalChildNum(pid2);
                    break;
                }
            }
        }
        // This final Uitem is the complete depth-first order that GetItems and onListItemClick
        // index into.
        Uitem.clear();
        for (i = 0; i < ordered.size(); i++) {
            Uitem.add(ordered.get(i));
        }
        Log.d("h", "h");
    }

    /**
     * Adds one to NextChild of every Uitem item whose group id equals Fpid; a root's parent "0"
     * normally matches none. Every item in Uitem must have a Gitem, which holds while
     * disptchDirection runs, because Uitem then holds only groups.
     */
    static void calculateNextChildNum(String Fpid) {
        for (int u = 0; u < Uitem.size(); u++) {
            if (Uitem.get(u).Gitem.id.equals(Fpid)) {
                Uitem.get(u).Gitem.NextChild++;
            }
        }
    }

    /**
     * Adds one to totalChild of the group Fpid and then, by recursion on its parentid, to each
     * ancestor, stopping when no group has the id asked for. Example: an entry under C, where C's
     * parent is A and A's parent is "0", raises C and A by one each.
     */
    static void calculateTotalChildNum(String Fpid) {
        for (int u = 0; u < Uitem.size(); u++) {
            if (Uitem.get(u).Gitem.id.equals(Fpid)) {
                Uitem.get(u).Gitem.totalChild++;
                String pid = Uitem.get(u).Gitem.parentid;
                calculateTotalChildNum(pid);
            }
        }
    }

    /**
     * labels and showitem list the same non-hidden entries in the same order, so index k in each
     * refers to the same item. Groups show as "name(n)".
     */
    static void listShow() {
        int i, m;
        int size = Uitem.size();
        labels.clear();
        for (m = 0; m < size; m++) {
            if (Uitem.get(m).isDir) {
                if (!Uitem.get(m).isHide) {
                    labels.add(Uitem.get(m).Gitem.name + "(" + Uitem.get(m).Gitem.NextChild + ")");
                }
            } else {
                if (!Uitem.get(m).isHide) {
                    labels.add(Uitem.get(m).Titem.caption + "");
                }
            }
        }

        showitem.clear();
        for (i = 0; i < size; i++) {
            if (!Uitem.get(i).isHide) {
                showitem.add(Uitem.get(i));
            }
        }
    }

    /**
     * Does for searchItems what listShow does for Uitem, overwriting the same labels and showitem.
     */
    static void SearchlistShow() {
        int i, m;
        int size = searchItems.size();
        labels.clear();
        for (m = 0; m < size; m++) {
            if (searchItems.get(m).isDir) {
                if (!searchItems.get(m).isHide) {
                    labels.add(searchItems.get(m).Gitem.name + "(" + searchItems.get(m).Gitem.NextChild + ")");
                }
            } else {
                if (!searchItems.get(m).isHide) {
                    labels.add(searchItems.get(m).Titem.caption + "");
                }
            }
        }
        showitem.clear();
        for (i = 0; i < size; i++) {
            if (!searchItems.get(i).isHide) {
                showitem.add(searchItems.get(i));
            }
        }
    }

    /**
     * Toggles isHide of each direct child of the group id, groups and entries alike. For a child
     * group whose isExpand is true, meaning it holds no entries, it also toggles that group's
     * children, recursively. Calling it twice with the same id restores the earlier state.
     */
    static void ExpandItem(String id) {
        String pid;
        for (int i = 0; i < Uitem.size(); i++) {
            if (Uitem.get(i).isDir) {
                if (Uitem.get(i).Gitem.parentid.equals(id)) {
                    Uitem.get(i).isHide = !Uitem.get(i).isHide;
                    pid = Uitem.get(i).Gitem.id;
                    if (Uitem.get(i).Gitem.isExpand) {
                        ExpandItem(pid);
                    }
                }
            } else {
                if (Uitem.get(i).Titem.parentid.equals(id)) {
                    Uitem.get(i).isHide = !Uitem.get(i).isHide;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Lists, in Uitem order, the names of items at exactly this level whose parent id equals pid
     * ignoring case and whose name or caption contains keyWord ignoring case. It replaces indexs
     * with the Uitem position of each match, so result k and indexs k refer to the same item.
     * Example: with Uitem A, B, C, where B and C sit under A, level 2 with A's id and keyword ""
     * gives [B, C] and indexs [1, 2]. keyWord must not be null.
     */
    public List<String> GetItems(int level, String pid, String keyWord) {
        List<String> Items = new ArrayList<String>();
        indexs = new ArrayList<Integer>();
        int i = 0;
        UnitItem item;
        for (i = 0; i < Uitem.size(); i++) {
            item = Uitem.get(i);
            if (item.level == level) {
                if (item.isDir == true) {
                    if ((item.Gitem.parentid.equalsIgnoreCase(pid)) &&
                            (item.Gitem.name.toLowerCase().contains(keyWord.toLowerCase()))) {
                        Items.add(item.Gitem.name);
                        indexs.add(i);
                    }
                } else {
                    if ((item.Titem.parentid.equalsIgnoreCase(pid)) &&
                            (item.Titem.caption.toLowerCase().contains(keyWord.toLowerCase()))) {
                        Items.add(item.Titem.caption);
                        indexs.add(i);
                    }
                }
            }
        }
        return Items;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the superclass runs, so an intent delivered to a running instance neither updates
        // getIntent() nor reaches AcceptIntent.
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so from the search view it returns to the full list instead of
        // leaving the activity.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                GoBack();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    /**
     * Returns the parentid of the first group with this id, or "0", the top-level parent, when no
     * group has it.
     */
    public static String GetParent(String id) {
        UnitItem item;
        for (int i = 0; i < Uitem.size(); i++) {
            item = Uitem.get(i);
            if (item.isDir == true) {
                if (item.Gitem.id.equals(id)) {
                    return item.Gitem.parentid;
                }
            }
        }
        return "0";
    }

    //判断是否在列表中
    public boolean IsInList(String keyWord) {
        // Matches case-insensitively against the shown row texts, group counts included; an empty
        // labels list gives false.
        int i;
        for (i = 0; i < labels.size(); i++) {
            if (labels.get(i).toLowerCase().contains(keyWord.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * In the search view it returns to the top level with no filter and stays in this activity;
     * otherwise it opens AcMainCategory and finishes this one.
     */
    public void GoBack() {
        if (isSearchView) {
            btnVodBack.setText(R.string.Back);
            tvListTitle.setText(R.string.vod);
            isSearchView = false;
            // Level 0 makes refreshListView list level 1 under "0", so the empty pid is ignored.
            refreshListView(0, "", "");
            btnSearch.setVisibility(View.VISIBLE);//没有搜索状态显示搜索按钮
        } else {
            btnVodBack.setText(R.string.Back);
            Intent intent = new Intent(AcVodList.this, AcMainCategory.class);
            startActivity(intent);
            this.finish();
        }
    }

    class OnBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            GoBack();
        }
    }

    class OnSearch implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the system search UI; an ACTION_SEARCH intent that then reaches this activity
            // is handled in AcceptIntent.
            onSearchRequested();//弹出搜索框
        }
    }
}
