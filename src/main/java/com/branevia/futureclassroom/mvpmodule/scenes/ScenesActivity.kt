/*
 * Shows classroom scenes in a two-column grid and lets the user switch between them. The list
 * comes from the launching Intent and is handed to ScenesAdapter. initScenes later rebuilds that
 * list with fixed class-begin and class-over rows at positions 0 and 1, followed by the extra
 * scenes. A tap shows a five-second switching dialog and asks ScenesPresenter to send the command.
 * acceptScenes then highlights the confirmed id and stores it in the presenter's scenesSelectId.
 */
package com.branevia.futureclassroom.mvpmodule.scenes

import android.app.Activity
import android.view.View

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.mvpmodule.console.ConsoleScenesBean
import com.branevia.futureclassroom.mvpmodule.interfaces.IAdapterClickListener
import com.branevia.futureclassroom.utils.RecyclerViewUtil
import com.branevia.futureclassroom.widget.DelayProgressDialog

import kotlinx.android.synthetic.main.activity_scenes.*

/**更多场景模式界面**/
class ScenesActivity : BaseActivity<ScenesPresenter>(), ScenesContract.IScenesView, IAdapterClickListener, View.OnClickListener {
    //看的更多场景布局的适配器
    private var mScenesAdapter: ScenesAdapter? = null

    //所有场景数据
    private lateinit var mScenesDataList: MutableList<ConsoleScenesBean>

    // 切换场景提示
    private var mDelayProgressDialog: DelayProgressDialog? = null

    override fun createPresent(): ScenesPresenter = ScenesPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_scenes

    // initData must run before initScenes or adapterClick, because both read mScenesDataList, a
    // lateinit that throws if it is read before initData assigns it.
    override fun init() {
        initView()
        initData()
    }

    override fun activity(): Activity {
        return this
    }

    override fun toast(hint: String) {

    }

    private fun initView() {
        iv_exit.setOnClickListener(this)
    }


    private fun initData() {
        tv_title.text = getString(R.string.console_text_scenes_mode)
        //交接所有场景数据到超过三种的界面中去显示，除了上课和下课模式
        mScenesDataList = intent.getSerializableExtra("scenesDataList") as  MutableList<ConsoleScenesBean>
        //创建更多场景布局的适配器
        mScenesAdapter = ScenesAdapter(this, mScenesDataList, this)
        //将适配器设置到recycleView中
        recyclerMoreScenes.adapter = mScenesAdapter
        //初始化场景列表的显示为网格模式，两列显示
        RecyclerViewUtil.initRvGrid(recyclerMoreScenes, this, 2)
        //初始化切换场景提示
        mDelayProgressDialog = DelayProgressDialog(this)
        //初始化更多场景界面的逻辑P层
        presenter

    }

        /**
         * 初始化更多场景界面的数据
         * @param data MutableList<ConsoleScenesBean> 所有的场景数据
         */
        override fun initScenes(data: MutableList<ConsoleScenesBean>) {
            //清空展示的所有场景数据
            mScenesDataList.clear()
            //添加默认的两种场景模式
            addTwoData("class_begins", "class_over")
            //遍历传递过来的所有的场景数据
            for (i in data.indices) {
                //判断有没有到多于两个场景模式的数据
                if (i > 1) {
                    //获取当前遍历到的场景数据
                    val scenes = data[i]
                    //然后判断当前遍历的场景数据的id是不是当前选中的场景id
                    if (scenes.id?.equals(presenter.scenesSelectId)!!) {
                        //如果是，给当前场景数据设置为选中状态
                        scenes.hasSelect = true
                    }
                    //添加当前场景数据到场景数据中
                    mScenesDataList.add(scenes)
                }
            }
            //使用run在UI线程中，刷新场景的数据显示
            runOnUiThread {
                // initScenes keeps only data[2] onward, placed after the two rows from addTwoData,
                // so six entries in data still give six rows. A row whose id equals scenesSelectId
                // is marked selected. The adapter already holds this same list object since
                // initData. The refresh is posted to the UI thread because RecyclerView updates
                // must run there.
                mScenesAdapter?.setDataList(mScenesDataList)
            }
        }


        /**
         * 场景界面的子布局可控点击事件
         * @param view View 当前这个点击事件的触发区域
         * @param position Int 当前这个触发区域所在的位置
         */
        override fun adapterClick(view: View, position: Int) {
            //点击ti场景开启切换提示，这里显示“正在切换场景”提示，提示持续5秒钟
            mDelayProgressDialog?.show(getString(R.string.console_switching_scenes), 5000)
            //根据点击当前场景的位置，来请求后台接口，这里这是后台接口发送指令
            when (position) {
                // Positions 0 and 1 map to fixed ids and codes instead of reading the list, which
                // relies on addTwoData having put the class-begin and class-over rows first. Every
                // later position sends that row's own id with execute_scene; for example, a tap on
                // position 3 sends mScenesDataList[3].id.
                0 -> presenter.sendScenes("class_begins", "execute_class_begin")
                1 -> presenter.sendScenes("class_over", "execute_class_over")
                else -> presenter.sendScenes(mScenesDataList[position].id.toString(), "execute_scene")
            }
        }

        /**
         * 接收到后台的场景切换成功回调的处理
         * @param id String 后台传递回来的已经切换成功的场景id
         */
        override fun acceptScenes(id: String) {
            //拿到当前切换成功的场景id传给setSelect，然后会遍历所有的场景数据，来选中这个id所在的场景栏目
            mScenesAdapter?.setSelect(id)
            // Storing the confirmed id in the presenter matters beyond display. The presenter
            // forwards device-state replies only while scenesSelectId is a class mode, and
            // initScenes and addTwoData read it to mark the selected row on the next rebuild.
            presenter.scenesSelectId = id
        }

        //默认布局可控点击事件
        override fun onClick(v: View?) {
            // Only iv_exit registers this activity as its click listener (in initView), so the
            // exit branch is the only one reached.
            when (v!!.id) {
                //退出按钮的点击，点击退出当前的界面
                R.id.iv_exit -> finish()
            }
        }

        /**
         * 配置默认的场景模式数据到总的场景数据中
         * @param scene_1 String 上课模式的场景id
         * @param scene_2 String 下课模式的场景id
         */
        private fun addTwoData(scene_1: String, scene_2: String) {
            //配置下课模式
            mScenesDataList.add(0, ConsoleScenesBean(scene_2, getString(R.string.console_text_after_class_mode), "", 0, "", R.drawable.img_console_scenes_clockout_i.toString() + ":" + R.drawable.img_console_scenes_clockout_h, false))
            //配置上课模式
            mScenesDataList.add(0, ConsoleScenesBean(scene_1, getString(R.string.console_text_class_mode), "", 0, "", R.drawable.img_console_scenes_clockin_i.toString() + ":" + R.drawable.img_console_scenes_clockin_h, scene_1 == presenter.scenesSelectId))
        }

}
