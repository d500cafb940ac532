/*
 * Hosts a music, text and speak broadcast page in a ViewPager, with a tab view for each page,
 * above a task-name field and a terminal picker. The pages read these back through getTaskName and
 * getTerminal. init registers the activity on EventBus before requesting the room's terminal
 * states, and onDestroy unregisters it. Each BroadcastWSResponse with the server-terminal action
 * code replaces the cached terminal list with the entries roomTerminals keeps for the current
 * classroom. A tab switch is first offered to the listener set with setTabClickListener, which can
 * hold the switch and run it later.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.server3_5;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.branevia.futureclassroom.R;
import com.branevia.futureclassroom.base.BaseActivity;
import com.branevia.futureclassroom.base.IBasePresenter;
import com.branevia.futureclassroom.global.Config;
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.BroadcastWSResponse;
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.MusicBroadcastFragment3_5;
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.SpeakBroadcastFragment;
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.TextBroadcastFragment3_5;
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5.adapter.TerminalListAdapter;
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool;
import com.branevia.futureclassroom.utils.ToastUtil;
import com.branevia.futureclassroom.widget.SwipeDisabledViewPager;
import com.branevia.futureclassroom.widget.TerminalBottomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 3.5 及以上服务器：创建广播任务（音乐广播 / 文本广播 / 对讲），任务名称和执行终端在此界面填写，
 * 各标签页通过 getTaskName()、getTerminal() 读取。
 */
public class CreatBroadcastTaskActivity3_5 extends BaseActivity<IBasePresenter> {

    /**
     * 选择的终端（显示终端名），对讲页监听它的内容决定能否开始
     */
    public TextView tvChooseTerminal;

    private EditText etTaskName;

    private SwipeDisabledViewPager viewPager;

    /**
     * Tab views in the same order as the fragments in the pager (music, text, speak), so an array
     * index is also a page index in selectTab and onTabClick.
     */
    private TextView[] tabs;

    /**
     * 当前教室的广播终端（来自广播服务器的终端状态）
     */
    private final List<BroadcastWSResponse.EndPointsArray> terminals = new ArrayList<>();

    /**
     * The terminal picked in the dialog. It is null until the user taps an online one, and it is
     * swapped for the fresh object with the same endpointID whenever a new terminal list arrives.
     */
    private BroadcastWSResponse.EndPointsArray terminal;

    /**
     * 点击选择终端时终端列表还没返回，收到后再弹出
     */
    private boolean showTerminalsWhenArrived = false;

    /**
     * 切换标签前询问当前页（对讲中需确认结束），返回 true 表示拦截这次切换
     */
    private Function1<Function0<Unit>, Boolean> tabClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.broadcast_activity_creat_task_3_5;
    }

    @Override
    protected IBasePresenter createPresent() {
        // An anonymous presenter with an empty detachView and isViewAttach fixed at true; this
        // screen keeps its logic in the activity itself.
        return new IBasePresenter() {
            @Override
            public void detachView() {
            }

            @Override
            public boolean isViewAttach() {
                return true;
            }
        };
    }

    @Override
    public void init() {
        // Registered before the getServerTerminal request at the end of init, so its reply can
        // reach onTaskIdDetail.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.creat_broadcast);
        findViewById(R.id.iv_exit).setOnClickListener(v -> finish());

        etTaskName = findViewById(R.id.broadcast_et_task_name);
        tvChooseTerminal = findViewById(R.id.broadcast_tv_choose_terminal);
        findViewById(R.id.broadcast_ll_choose_terminal).setOnClickListener(v -> chooseTerminal());

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MusicBroadcastFragment3_5());
        fragments.add(new TextBroadcastFragment3_5());
        fragments.add(new SpeakBroadcastFragment());
        viewPager = findViewById(R.id.broadcast_vp_task);
        // With scrolling turned off, onTabClick is the way pages change, which keeps the
        // tabClickListener check in the path.
        viewPager.setEnabledScroll(false);
        // A limit equal to the page count (3) keeps every page alive while another is shown, so
        // page state survives tab switches.
        viewPager.setOffscreenPageLimit(fragments.size());
        // With this behaviour only the shown fragment reaches RESUMED; the others stop at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        tabs = new TextView[]{
                findViewById(R.id.broadcast_tab_music),
                findViewById(R.id.broadcast_tab_text),
                findViewById(R.id.broadcast_tab_speak)
        };
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> onTabClick(index));
        }
        // Starts on the music page and marks its tab selected.
        selectTab(0);

        // 当前教室终端的状态
        IpWebSocketTool.Companion.getServerTerminal();
    }

    /**
     * Clicking the current tab does nothing. Otherwise the switch is wrapped in switchTab; if the
     * listener returns true it takes over, and the tab changes only if it later invokes switchTab,
     * for example after confirming that an ongoing talk should end. With no listener, or a false
     * or null result, the tab switches at once.
     */
    private void onTabClick(final int index) {
        if (index == viewPager.getCurrentItem()) {
            return;
        }
        Function0<Unit> switchTab = () -> {
            selectTab(index);
            return Unit.INSTANCE;
        };
        // Boolean.TRUE.equals treats a null result like false.
        if (tabClickListener != null && Boolean.TRUE.equals(tabClickListener.invoke(switchTab))) {
            return;
        }
        switchTab.invoke();
    }

    private void selectTab(int index) {
        // Passing false jumps without the page animation; the loop then leaves exactly one tab
        // selected.
        viewPager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and null removes it.
     */
    public void setTabClickListener(Function1<Function0<Unit>, Boolean> listener) {
        tabClickListener = listener;
    }

    @NonNull
    public String getTaskName() {
        // Leading and trailing spaces are dropped, so input of only spaces gives an empty string.
        return etTaskName.getText().toString().trim();
    }

    public BroadcastWSResponse.EndPointsArray getTerminal() {
        return terminal;
    }

    /**
     * With no cached terminals, the dialog is deferred to onTaskIdDetail through
     * showTerminalsWhenArrived; with some, it opens at once on the cached list. Either way a fresh
     * request goes out, so the statuses get refreshed.
     */
    private void chooseTerminal() {
        if (terminals.isEmpty()) {
            showTerminalsWhenArrived = true;
        } else {
            showTerminalDialog();
        }
        IpWebSocketTool.Companion.getServerTerminal();
    }

    private void showTerminalDialog() {
        new TerminalBottomDialog(this)
                .setData(terminals)
                .setOnItemClickListener(new TerminalListAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(@NonNull BroadcastWSResponse.EndPointsArray data) {
                        // Status 0 is rejected with the offline toast, and the previous choice
                        // stays.
                        if (data.getStatus() == 0) {
                            ToastUtil.show(getString(R.string.broadcast_terminal_offline_toast));
                            return;
                        }
                        terminal = data;
                        // Falls back to the numeric id when there is no name; for example,
                        // endpointID 12 shows "12".
                        tvChooseTerminal.setText(data.getEndpointName() != null
                                ? data.getEndpointName() : String.valueOf(data.getEndpointID()));
                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskIdDetail(BroadcastWSResponse event) {
        // Other BroadcastWSResponse actions are ignored here.
        if (!Config.RequestCode.INSTANCE.getBROADCAST_SERVER_TERMINAL().equals(event.getActioncode())) {
            return;
        }
        terminals.clear();
        // The whole list is replaced, not merged, so terminals missing from the new reply
        // disappear.
        terminals.addAll(RoomTerminals.roomTerminals(event.getData().getEndPointsArray()));
        // 已选终端的状态随之更新
        if (terminal != null) {
            BroadcastWSResponse.EndPointsArray chosen = null;
            // Matches by endpointID; with duplicate ids the last match wins.
            for (BroadcastWSResponse.EndPointsArray item : terminals) {
                if (item.getEndpointID() == terminal.getEndpointID()) {
                    chosen = item;
                }
            }
            // If the chosen terminal is no longer listed, the old object stays selected with its
            // old status.
            if (chosen != null) {
                terminal = chosen;
            }
        }
        if (showTerminalsWhenArrived) {
            // The flag is cleared before showing, so one pending tap opens at most one dialog; an
            // empty room list gives a toast instead.
            showTerminalsWhenArrived = false;
            if (terminals.isEmpty()) {
                ToastUtil.show(getString(R.string.broadcast_no_terminal));
            } else {
                showTerminalDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
