/*
 * Fragment for a TV playback screen that lays out a document view and a video view in one of four
 * modes, with a status bar and a mode menu over them. On creation it hands mHandler to the hosting
 * PlayActivity, which posts player events that update views and cached sizes: video start and end,
 * publish state, document and video sizes, and subject. View creation registers both views with
 * the GtvPlayer singleton and then starts watching with the LoginResEntity read from the bundle,
 * so setBundle must run first. Remote keys open or close the menu, show the status bar, or exit
 * after a second back press. The menu and the status bar hide themselves through one shared Timer
 * that posts to handler.
 */
package com.gensee.gtv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.entity.LoginResEntity;
import com.gensee.gtv.R;
import com.gensee.gtv.activity.PlayActivity;
import com.gensee.gtv.core.GtvPlayer;
import com.gensee.gtv.utils.GenseeUtils;
import com.gensee.view.GSAudoDecodeViewEx;
import com.gensee.view.GSDocViewGx;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mRlMediaContainer;// 文档和视频的容器
    private LinearLayout mLlAvViewContainer;// 视频容器
    private LinearLayout mLlDvViewContainer;// 文档容器
    private GSDocViewGx mGsDocview;
    private GSAudoDecodeViewEx mGsVideoview;
    private ImageView mIvAudioView;// 纯音频背景图
    private View mIvDocView;// 文档默认背景图
    private TextView mGsTitle;// 教室主题

    private LinearLayout mGsModeContainer;// 模式选择布局
    private Button mGsModeVideo;// 视频
    private Button mGsModeAudio;// 音频
    private Button mGsModeVideoMainly;// 视频为主
    private Button mGsModeDocMainly;// 文档为主
    private Button mGsModeErrorReport;// 错误上报
    /**
     * Active layout mode, one of the LIVE_MODE_ values. It starts at 0, which is LIVE_MODE_VIDEO,
     * and changes only through onClick.
     */
    private int currentMode;

    private LinearLayout mGsLlTitleBar;// 状态栏
    private TextView mGsTvPublishStatus;// 直播状态
    private TextView mGsTvSubject;// 教室主题

    /**
     * Mode codes compared with currentMode. onClick uses -100 to mean no mode, so real codes must
     * stay non-negative.
     */
    private final int LIVE_MODE_VIDEO = 0;
    private final int LIVE_MODE_VIDEO_DOC = 1;
    private final int LIVE_MODE_DOC_VIDEO = 2;
    private final int LIVE_MODE_AUDIO_DOC = 3;

    /**
     * Size of the small window in dp; the sizing methods multiply it by the screen density to get
     * pixels.
     */
    private final float SMALL_WINDOW_WIDTH = 288f;
    private final float SMALL_WINDOW_HEIGHT = 162f;

    /**
     * Shared by both restart methods, so starting the menu timer cancels a pending status-bar
     * hide, and the other way round.
     */
    private TimerTask timerTask;
    private Timer timer;

    private boolean modeChooseContainerIsShow;// 模式选择布局是否显示
    /**
     * Read when the menu closes, whether by key, click or timeout, to decide if the status bar
     * should reappear.
     */
    private boolean publishChanged;// 直播状态是否发生改变
    private Context context;
    /**
     * Filled from size events and reset to 0 when the document closes or the video ends.
     */
    private int docW, docH;// 文档图的宽高
    private int videoW, videoH;// 视频图的宽高

    // 从activity中传入的参数
    Bundle bundle;
    private PlayerFragmentListener playerFragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a PlayActivity. Registering mHandler is what lets the
        // activity deliver player events to this fragment.
        playerFragmentListener = (PlayActivity) getActivity();
        playerFragmentListener.setHandler(mHandler);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        context = inflater.getContext();

        View v = inflater.inflate(R.layout.gs_fragment_play, container, false);
        assignViews(v);

        // Runs after assignViews, so the player already holds its document and video views when
        // watching starts.
        getParam();

        return v;
    }

    private void assignViews(View v) {

        GtvPlayer gtvPlayer = GtvPlayer.getIns();// 获取单例

        mRlMediaContainer = (RelativeLayout) v.findViewById(R.id.gs_rl_media_container);
        mGsDocview = (GSDocViewGx) v.findViewById(R.id.gs_docview);
        mLlAvViewContainer = (LinearLayout) v.findViewById(R.id.gs_ll_av_view_container);
        mLlDvViewContainer = (LinearLayout) v.findViewById(R.id.gs_ll_dv_view_container);
        mGsVideoview = (GSAudoDecodeViewEx) v.findViewById(R.id.gs_videoview);
        mIvAudioView = (ImageView) v.findViewById(R.id.gs_iv_audio_view);
        mIvDocView = v.findViewById(R.id.gs_iv_doc_view);
        mGsTitle = (TextView) v.findViewById(R.id.gs_title);

        mGsModeContainer = (LinearLayout) v.findViewById(R.id.gs_mode_container);
        mGsModeVideo = (Button) v.findViewById(R.id.gs_mode_video);
        mGsModeAudio = (Button) v.findViewById(R.id.gs_mode_audio);
        mGsModeVideoMainly = (Button) v.findViewById(R.id.gs_mode_video_mainly);
        mGsModeDocMainly = (Button) v.findViewById(R.id.gs_mode_doc_mainli);
        mGsModeErrorReport = (Button) v.findViewById(R.id.gs_mode_error_report);

        mGsLlTitleBar = (LinearLayout) v.findViewById(R.id.gs_ll_title_bar);
        mGsTvPublishStatus = (TextView) v.findViewById(R.id.gs_tv_publish_status);
        mGsTvSubject = (TextView) v.findViewById(R.id.gs_tv_subject);

        mGsModeAudio.setOnClickListener(this);
        mGsModeVideo.setOnClickListener(this);
        mGsModeVideoMainly.setOnClickListener(this);
        mGsModeDocMainly.setOnClickListener(this);
        mGsModeErrorReport.setOnClickListener(this);

        mGsDocview.showAdaptView();// 设置自适应
        mGsDocview.setBackgroundColor(getActivity().getResources().getColor(
                R.color.gs_doc_bg_default));

        // Gives both views to the player singleton so it can render into them.
        gtvPlayer.setGSDocViewGx(mGsDocview);// 设置文档控件
        gtvPlayer.setGSVideoView(mGsVideoview);// 设置视频控件
    }

    @Override
    protected void getParam() {
        // bundle is used without a null check, so setBundle must be called before the view is
        // created. A missing entity only skips watching.
        LoginResEntity loginResEntity = (LoginResEntity) bundle
                .getSerializable(PlayActivity.ENTITY_KEY);
        if (loginResEntity != null) {
            watchPlay(loginResEntity);
        }
    }

    @Override
    protected Bundle setParam() {
        return null;
    }

    // 设置传入参数
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 调用观看
     * 
     * @param loginResEntity
     */
    public void watchPlay(LoginResEntity loginResEntity) {
        // Null only before onCreate has run; in that case the request is dropped silently.
        if (playerFragmentListener != null) {
            playerFragmentListener.watch(loginResEntity);
        }

    }

    @Override
    public boolean onkeyDownListener(int keyCode, KeyEvent event) {

        // Returned to the caller; only BACK sets it to true, marking the key as consumed here.
        boolean isDispatch = false;

        // Any key pressed while the menu is open pushes its 5-second auto-hide back.
        if (modeChooseContainerIsShow)
            reStartTimer();

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left closes the menu when it is open; the negation always passes false here.
                if (modeChooseContainerIsShow)
                    showModeChooseContainer(!modeChooseContainerIsShow);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right opens the menu and moves focus to the button of the current mode, so the
                // selection starts on the active mode.
                if (!mGsModeContainer.isShown()) {
                    showModeChooseContainer(true);
                    isDispatch = false;
                    setFocus();
                }
                break;

            // Center and Enter both reveal the status bar, unless the menu is open.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showTitlebar();
            case KeyEvent.KEYCODE_ENTER:
                showTitlebar();
                break;

            case KeyEvent.KEYCODE_BACK:
                isDispatch = true;

                long currentTime = System.currentTimeMillis();
                // lastClickBackTime starts at 0, so the first press always shows the toast. A
                // second press within 2000 ms exits: presses at t and t+1500 exit, while presses
                // at t and t+2500 show the toast again.
                if ((currentTime - lastClickBackTime) > 2000) {// 两次按键间隔超过2秒，提示再按一次
                    lastClickBackTime = currentTime;
                    Toast.makeText(getActivity(), R.string.gs_room_exit_app, Toast.LENGTH_SHORT)
                            .show();

                } else {
                    // 直接退出
                    ((PlayActivity) getActivity()).exitRoom();

                }
                break;
            default:
                break;
        }

        return isDispatch;
    }

    /**
     * Maps currentMode to its button; the error-report button never gets focus this way.
     */
    private void setFocus() {
        if (currentMode == LIVE_MODE_AUDIO_DOC) {
            mGsModeAudio.requestFocus();
        } else if (currentMode == LIVE_MODE_DOC_VIDEO) {
            mGsModeDocMainly.requestFocus();
        } else if (currentMode == LIVE_MODE_VIDEO) {
            mGsModeVideo.requestFocus();
        } else if (currentMode == LIVE_MODE_VIDEO_DOC) {
            mGsModeVideoMainly.requestFocus();
        }
    }

    private long lastClickBackTime;

    @Override
    public void onClick(View v) {

        // -100 means no mode, so the error-report button and any other view leave the layout
        // unchanged.
        int chosenMode = -100;

        if (v.getId() == R.id.gs_mode_video) {
            chosenMode = LIVE_MODE_VIDEO;
        } else if (v.getId() == R.id.gs_mode_doc_mainli) {
            chosenMode = LIVE_MODE_DOC_VIDEO;
        } else if (v.getId() == R.id.gs_mode_audio) {
            chosenMode = LIVE_MODE_AUDIO_DOC;
        } else if (v.getId() == R.id.gs_mode_video_mainly) {
            chosenMode = LIVE_MODE_VIDEO_DOC;
        } else if (v.getId() == R.id.gs_mode_error_report) {
            GenseeUtils.directSendLog(context, false);
        }

        // Choosing the mode that is already active does nothing and leaves the menu open. Only a
        // real change redoes the layout and closes the menu.
        if (chosenMode >= 0 && chosenMode != currentMode) {
            currentMode = chosenMode;
            setViewWithMode();
            showModeChooseContainer(false);
        }
    }

    /**
     * Schedules message 100 after 5 s to hide the menu. The timer thread only posts to handler, so
     * the view change runs on the handler's looper thread.
     */
    private void reStartTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(100);
            }
        };

        timer.schedule(timerTask, 5 * 1000);
    }

    /**
     * Same pattern with message 200 after 3 s to hide the status bar. It also cancels any pending
     * menu hide, because the timer fields are shared.
     */
    private void reStartTimerForTitle() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(200);
            }
        };

        timer.schedule(timerTask, 3 * 1000);
    }

    private void showModeChooseContainer(boolean isShow) {
        // The status bar is hidden in both cases; on close it comes back only when a publish
        // change is still pending.
        mGsLlTitleBar.setVisibility(View.GONE);
        if (isShow) {
            modeChooseContainerIsShow = true;
            mGsModeContainer.setVisibility(View.VISIBLE);
            reStartTimer();
        } else {
            mGsModeContainer.setVisibility(View.GONE);
            modeChooseContainerIsShow = false;

            if (publishChanged)// 直播状态改变了，显示直播状态
                showTitlebar();
            else
                mGsLlTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Messages from the timers: 100 closes the menu the same way showModeChooseContainer(false)
     * does, and 200 hides the status bar.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                mGsModeContainer.setVisibility(View.GONE);
                modeChooseContainerIsShow = false;

                if (publishChanged)// 直播状态改变了，显示直播状态
                    showTitlebar();

            } else if(msg.what == 200){
                mGsLlTitleBar.setVisibility(View.GONE);
            }
            super.handleMessage(msg);

        }

    };

    /**
     * Full screen with no margins, or a density-scaled 288x162 dp box with 20 dp top and right
     * margins. At density 1.5 this gives 432x243 px and 30 px margins.
     */
    private void setSizeOfDoc(boolean isFull) {

        int sourceW = docW;
        int sourceH = docH;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLlDvViewContainer
                .getLayoutParams();

        if (isFull) {

            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);

        } else {

            float margin = GenseeUtils.getDensity(getActivity());

            lp.height = (int) (GenseeUtils.getDensity(getActivity()) * SMALL_WINDOW_HEIGHT);
            lp.width = (int) (GenseeUtils.getDensity(getActivity()) * SMALL_WINDOW_WIDTH);
            lp.setMargins(0, (int) (margin * 20), (int) (margin * 20), 0);

        }

        mLlDvViewContainer.setLayoutParams(lp);

    }

    /**
     * Same sizing as setSizeOfDoc, applied to the video container.
     */
    private void setSizeOfVideo(boolean isFull) {

        int sourceW = videoW;
        int sourceH = videoH;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLlAvViewContainer
                .getLayoutParams();

        if (isFull) {

            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.setMargins(0, 0, 0, 0);

        } else {

            float margin = GenseeUtils.getDensity(getActivity());

            lp.height = (int) (GenseeUtils.getDensity(getActivity()) * SMALL_WINDOW_HEIGHT);
            lp.width = (int) (GenseeUtils.getDensity(getActivity()) * SMALL_WINDOW_WIDTH);

            lp.setMargins(0, (int) (margin * 20), (int) (margin * 20), 0);
        }

        mLlAvViewContainer.setLayoutParams(lp);
    }

    private void setViewWithMode() {

        // Both containers are made visible first, so each branch only hides or resizes. In the two
        // mixed modes the small container is brought to the front so it draws over the full-screen
        // one.
        mLlAvViewContainer.setVisibility(View.VISIBLE);
        mLlDvViewContainer.setVisibility(View.VISIBLE);

        if (currentMode == LIVE_MODE_AUDIO_DOC) {// 纯音频,文档满屏
            mLlAvViewContainer.setVisibility(View.GONE);
            setSizeOfDoc(true);
        } else if (currentMode == LIVE_MODE_DOC_VIDEO) {// 文档为主,设置文档满屏，视频小屏
            mLlAvViewContainer.bringToFront();
            setSizeOfDoc(true);
            setSizeOfVideo(false);
        } else if (currentMode == LIVE_MODE_VIDEO) {
            mLlDvViewContainer.setVisibility(View.GONE);
            setSizeOfVideo(true);
        } else if (currentMode == LIVE_MODE_VIDEO_DOC) {// 视频为主，设置视频满屏，文档小屏
            mLlDvViewContainer.bringToFront();
            setSizeOfDoc(false);
            setSizeOfVideo(true);
        }
    }

    /**
     * 显示状态栏
     */
    private void showTitlebar() {
        // 模式选择布局显示时不显示状态栏，它关闭时再显示
        if (modeChooseContainerIsShow)
            return;
        // Clearing publishChanged marks the pending status as shown; the bar then hides itself
        // after 3 s.
        mGsLlTitleBar.setVisibility(View.VISIBLE);
        publishChanged = false;
        reStartTimerForTitle();
    }

    Handler mHandler = new Handler() {// 处理PlayActivity传来的控件更新消息
        @Override
        public void handleMessage(Message msg) {
            // Payload types depend on the event: Boolean for publish, Integer for document switch,
            // int[]{width, height} for sizes, and String for subject.
            Object obj = msg.obj;
            int what = msg.what;

            switch (what) {

                case GtvPlayer.PlayerEvent.PLAYER_VIDEO_BEGIN:// 显示视频,隐藏纯音频图片
                    mIvAudioView.setVisibility(View.GONE);
                    mGsVideoview.setVisibility(View.VISIBLE);
                    break;

                case GtvPlayer.PlayerEvent.PLAYER_VIDEO_END:// 音频直播,显示纯音频图片

                    mIvAudioView.setVisibility(View.VISIBLE);
                    mGsVideoview.setVisibility(View.GONE);
                    // Zero sizes record that no video is present.
                    videoH = 0;
                    videoW = 0;

                    break;

                case GtvPlayer.PlayerEvent.PLAYER_PUBLISH:// 直播状态改变了,显示控件变色
                    // Unboxing needs a non-null Boolean; a null payload would throw here.
                    boolean publishStatus = (Boolean) obj;
                    if (publishStatus) {// 正在直播
                        mGsTvPublishStatus.setText(R.string.gs_publish_living);
                        mIvAudioView.setImageResource(R.drawable.gs_png_audio_living);
                        mGsTvPublishStatus.setBackground(getActivity().getDrawable(
                                R.drawable.gs_png_publish_living));
                        mGsTvPublishStatus.setTextColor(getActivity().getResources().getColor(
                                R.color.gs_publish_living));

                    } else {// 暂停
                        mGsTvPublishStatus.setText(R.string.gs_publish_pause);
                        mIvAudioView.setImageResource(R.drawable.gs_png_audio_);
                        mGsTvPublishStatus.setBackground(getActivity().getDrawable(
                                R.drawable.gs_png_publish_un_living));
                        mGsTvPublishStatus.setTextColor(getActivity().getResources().getColor(
                                R.color.gs_publish_unliving));
                    }

                    // publishChanged stays set until showTitlebar clears it. While the mode menu is
                    // open showTitlebar does nothing, so the menu's closing shows the status bar.
                    publishChanged = true;
                    showTitlebar();
                    break;

                case GtvPlayer.PlayerEvent.PLAYER_DOC_SWITCH:// 文档显示
                    int docStatus = (Integer) obj;
                    // Only 0 is handled: the default document background shows and the sizes
                    // reset. Any other value changes nothing here.
                    if (docStatus == 0) {// 关闭
                        mIvDocView.setVisibility(View.VISIBLE);
                        docW = 0;
                        docH = 0;
                    }
                    break;

                case GtvPlayer.PlayerEvent.PLAYER_PAGE_SIZE:// 记录文档图的宽高
                    // A page size means a page is ready, so the placeholder is swapped for the
                    // document view.
                    mIvDocView.setVisibility(View.GONE);
                    mGsDocview.setVisibility(View.VISIBLE);
                    int docSize[] = (int[]) obj;
                    docW = docSize[0];
                    docH = docSize[1];
                    break;

                case GtvPlayer.PlayerEvent.PLAYER_VIDEO_SIZE:// 记录视频的宽高
                    int videoSize[] = (int[]) obj;
                    videoW = videoSize[0];
                    videoH = videoSize[1];
                    break;

                case GtvPlayer.PlayerEvent.PLAYER_SUBJECT:
                    mGsTvSubject.setText((String) obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any scheduled hide task so it cannot fire after the fragment
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Implemented by the host activity; onCreate relies on that activity being a PlayActivity.
     */
    public interface PlayerFragmentListener {// 联系Activity和Fragment的接口
        /**
         * 设置接收PlayActivity消息的handler
         * 
         * @param handler
         */
        void setHandler(Handler handler);

        /**
         * 播放传递过来的参数
         * 
         * @param loginResEntity
         */
        void watch(LoginResEntity loginResEntity);
    }

}
