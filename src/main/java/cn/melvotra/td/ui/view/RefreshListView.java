/*
 * A ListView with a pull-down refresh header, hidden by a negative top padding equal to its
 * measured height. While the first row is visible, dragging down reveals the header at half the
 * finger distance. Once the header is fully shown the state goes from Pull_Down to
 * Release_Refresh, and back again if pulled up. Lifting the finger in Release_Refresh pins the
 * header open, enters Refreshing and runs the ActionCallback. updateHeaderState swaps the arrow
 * animations and progress views for each state.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvotra.td.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 距离刷新列表视图
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * In this class only onTouchEvent assigns state; while it is Refreshing, pulls are ignored.
     */
    RefreshState state = RefreshState.Pull_Down;

    /**
     * 头布局的高度
     */
    int headerHeight;

    /**
     * 开启刷新状态
     */
    public static boolean isPullEnabled = false;

    /**
     * 头布局
     */
    View headerView;

    /**
     * 头布局中的箭头
     */
    ImageView arrowImage;

    /**
     * 头布局中的进度条
     */
    private ProgressBar progressBar;

    private ImageView progressImage;

    /**
     * 头布局中箭头图片的点击动画
     */
    private Animation rotateUpAnimation;

    /**
     * 头布局中箭头图片恢复的点击动画
     */
    private Animation rotateDownAnimation;

    /**
     * 第一条的位置
     */
    private int firstVisibleItem;

    /**
     * 是否拉到底部
     */
    private boolean isAtBottom = false;

    private float downY;

    private float upY;

    private ActionCallback refreshListener;

    // 头布局中的TextView用来显示刷新结果或时间
    TextView resultText;

    // 头布局中用来显示刷新结果图片
    private ImageView resultImage;

    // 头布局中的刷新结果布局,当刷新结束时Visible否则Gone
    LinearLayout resultLayout;

    /**
     * Finger y at ACTION_DOWN, the origin for the drag distance; reset to -1 on lift.
     */
    private int touchDownY;

    /**
     * Becomes false when the header returns to Pull_Down, and true on other state changes and on
     * every finger lift.
     */
    public boolean isReadyToClick = true;

    private Handler handler = new RefreshHandler(this);

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
        // The list listens to its own scrolling so firstVisibleItem stays current for the pull
        // check.
        this.setOnScrollListener(this);
    }

    /**
     * 初始化头布局
     */
    private void initHeader() {

        // Inflated without a parent, so it has no layout params until measureHeaderView supplies
        // defaults.
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_header, null);
        // 初始化箭头
        arrowImage = (ImageView) headerView
                .findViewById(R.id.iv_listview_header_down_arrow);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.pb_listview_header_progress);
        // 用来替换progressBar的图片
        progressImage = (ImageView) headerView
                .findViewById(R.id.iv_listview_header_progress_td);

        // 初始化状态结果TextView
        resultText = (TextView) headerView
                .findViewById(R.id.tv_listview_header_refresh_result);

        arrowImage.setMinimumWidth(50);
        resultText.setText("");

        resultImage = (ImageView) headerView
                .findViewById(R.id.iv_listview_header_refresh_result);

        // 初始化刷新结束显示的LinearLayout
        resultLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_listview_header_refresh_result);
        resultLayout.setVisibility(View.GONE);

        // 设置点击事件
        headerView
                .setOnClickListener(new RefreshHeaderClickListener(this));

        resultLayout
                .setOnClickListener(new RefreshResultClickListener(this));

        // Measured by hand because it has not been laid out yet and its height is needed now to
        // hide it.
        measureHeaderView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        Log.i(RefreshListView.class.getSimpleName(), "头布局的高度: " + headerHeight);

        // Padding of minus its height pushes the content out of sight, e.g. -120 for a 120 px
        // header; dragging raises it toward 0.
        headerView.setPadding(0, -headerHeight, 0, 0);

        addHeaderView(headerView);

        initAnimations();
    }

    /**
     * 获取View的度量方法
     */
    private void measureHeaderView(View view) {

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width comes from a zero parent spec; height is exact only when the params fix a positive
        // height, otherwise UNSPECIFIED so the header reports what its content needs.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0,
                params.width);
        int lpHeight = params.height;
        int childheightSpec;
        if (lpHeight > 0) {
            childheightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childheightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childheightSpec);
    }

    /**
     * 初始化头布局箭头动画
     */
    private void initAnimations() {
        // 下拉刷新倒转
        rotateUpAnimation = new RotateAnimation(0f, -180f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Half a turn about the centre over 500 ms; fill-after keeps the arrow turned once done.
        rotateUpAnimation.setDuration(500);
        // 动画执行完后是否停留在执行完的状态
        rotateUpAnimation.setFillAfter(true);

        // 下拉 刷新结束后 箭头恢复动画
        rotateDownAnimation = new RotateAnimation(-180f, -360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Runs on from -180 to -360, which matches the resting angle, so the arrow ends as it
        // started.
        rotateDownAnimation.setDuration(500);
        rotateDownAnimation.setFillAfter(true);
    }

    private void updateHeaderState() {

        resultLayout.setVisibility(View.GONE);

        if (state == RefreshState.Pull_Down) {
            arrowImage.startAnimation(rotateDownAnimation);
            isReadyToClick = false;
        } else if (state == RefreshState.Release_Refresh) {
            arrowImage.startAnimation(rotateUpAnimation);
            System.out.println("========================松开刷新");
            isReadyToClick = true;
        } else if (state == RefreshState.Refreshing) {
            // Refreshing swaps the arrow for the progress bar and image; clearing the animation
            // drops the kept rotation.
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressImage.setVisibility(View.VISIBLE);
            isReadyToClick = true;
        } else {
            isReadyToClick = true;
        }
    }

    /**
     * 获取最后刷新时间
     */
    private String getLastUpdateTime() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = format.format(new Date());
        return currentDateTime;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which only lets the header move while position 0, the header
        // itself, is the first visible item.
        this.firstVisibleItem = firstVisibleItem;
        Log.i(RefreshListView.class.getSimpleName(), "onScroll: "
                + firstVisibleItem + ", " + visibleItemCount + ", "
                + totalItemCount);

        // True when the last item is on screen, e.g. first 10 + 5 visible >= 15 total; an empty
        // list never counts.
        if (firstVisibleItem + visibleItemCount >= totalItemCount&& totalItemCount > 0) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if ((scrollState != OnScrollListener.SCROLL_STATE_IDLE && scrollState != OnScrollListener.SCROLL_STATE_FLING)
                || isAtBottom) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // 按下操作
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                touchDownY = (int) ev.getY();
                System.out.println("isClick:" + isReadyToClick);

                // 重新按下的时候将resultText及resultLayout清空,可以用来去掉显示的刷新结果
                resultText.setText("");
                resultLayout.setVisibility(View.GONE);
                break;
            // 抬起操作
            case MotionEvent.ACTION_UP:
                upY = ev.getY();
                isReadyToClick = true;

                touchDownY = -1;
                // On lift, a header not pulled far enough hides again; one pulled past the
                // threshold stays open at zero padding. In Refreshing nothing changes here.
                if (state == RefreshState.Pull_Down) {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                } else if (state == RefreshState.Release_Refresh) {
                    headerView.setPadding(0, 0, 0, 0);
                    state = RefreshState.Refreshing;
                    // The header shows its refreshing look before the callback runs, and state is
                    // already Refreshing when it does.
                    updateHeaderState();

                    if (refreshListener != null) {
                        refreshListener.onTriggered();
                    }
                }
                break;
            // 滑动时的操作
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.Refreshing) {
                    break;
                }

                int moveY = (int) ev.getY();
                int dl = moveY - touchDownY;
                // The header follows half the drag: for a 120 px header, 200 px gives -120 + 100 =
                // -20 (still Pull_Down), while 300 px gives +30 and switches to Release_Refresh.
                int paddingTop = -headerHeight + dl / 2;
                // The second test means the finger is below its down point; upward moves, or a
                // list scrolled off the top, go to normal list handling.
                if (firstVisibleItem == 0 && paddingTop > -headerHeight) {
                    if (paddingTop > 0 && state == RefreshState.Pull_Down) {
                        Log.i(RefreshListView.class.getSimpleName(), "松开刷新");
                        state = RefreshState.Release_Refresh;
                        updateHeaderState();
                    } else if (paddingTop < 0
                            && state == RefreshState.Release_Refresh) {
                        Log.i(RefreshListView.class.getSimpleName(), "下拉刷新");
                        state = RefreshState.Pull_Down;
                        updateHeaderState();
                    }
                    headerView.setPadding(0, paddingTop, 0, 0);
                    // Consuming the move stops the list scrolling while the header is pulled.
                    return true;
                }
                break;
            default:
                break;
        }
        System.out.println("ev:" + ev.getAction());
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Vertical overscroll is capped at 200 px whatever the caller passes.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, 200, isTouchEvent);
    }

    public void setOnRefreshListener(ActionCallback action) {
        // Run once each time the finger lifts in Release_Refresh.
        refreshListener = action;
    }
}
