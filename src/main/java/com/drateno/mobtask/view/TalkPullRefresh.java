/*
 * A pull-to-refresh container that moves its own content with a Scroller, above a ListView found
 * inside the view given to setPullView. At rest the content is scrolled by pullDistance dp, which
 * keeps its top strip out of sight. onInterceptTouchEvent claims a gesture once the list is at its
 * top and the finger moves down past the touch slop, more than sideways. onTouchEvent then follows
 * half the drag and sets pullState to 1, or to 2 past 60 dp. On release it springs back, or calls
 * onRefresh and enters state 3. pullState is static, so all instances share it.
 */
package com.drateno.mobtask.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.drateno.mobtask.R;
import com.drateno.mobtask.util.AppUtils;

@SuppressLint("NewApi")
public class TalkPullRefresh extends RelativeLayout {

	Context context;
	/**
	 * The minimum move, in pixels, before a downward drag is taken over; it comes from
	 * ViewConfiguration.
	 */
	private int touchSlop;  
	private ViewConfiguration viewConfig;  
	private Scroller scroller;  
	private float startX;  
	private float lastY;  
	/**
	 * The Y where the pull counts as zero. When pullState is 5 it is set pullDistance dp above the
	 * touch point, so the drag begins with that much pull already counted.
	 */
	private float pullStartY;
	int pullDistance = 50; //滑动时候的触发距离
	static int pullState = 0; //1话题收起，2松开刷新，3正在获取话题,5正在显示刷新提示
	
	boolean isDragging = true;
	ImageView arrowImage;
	private Animation rotateAnimation;
	
	private OnPullRefreshListener refreshListener;
	private View pullView; //实现pull功能的view
	
	public TalkPullRefresh(Context context) {
		super(context);
		init(context);
	}
	
	public TalkPullRefresh(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public TalkPullRefresh(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		viewConfig = ViewConfiguration.get(context);
		touchSlop = viewConfig.getScaledTouchSlop();
		scroller = new Scroller(context);
		// Starts the resting scroll of pullDistance dp over 800 ms, which hides the top strip of
		// the content.
		scrollToOffset(AppUtils.dpToPx(context, pullDistance));
		
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reversed_rotate);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}
	
	/**
	 * True when the list in pullView is empty, or when the first row is showing and its top plus
	 * pullDistance dp reaches the list's top. False when pullView has no R.id.lv_message_list.
	 */
	private boolean isAtTop(){
		if (pullView == null){
			try {
				throw new NullPointerException("You must set pullview");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		ListView listView = (ListView)pullView.findViewById(R.id.lv_message_list);
		if (listView != null){
			if (listView.getCount() == 0){
				return true;
			}
			if (listView.getFirstVisiblePosition() == 0){
				View child = listView.getChildAt(0);
				if (child != null){
					int pullDis = AppUtils.dpToPx(context, pullDistance);
					// Allows pullDistance dp of slack. Example: a first row top of -40 px, a slack
					// of 100 px and a list top of 0 give 60 >= 0, so the list counts as at the
					// top.
					if (child.getTop() + pullDis >= listView.getTop()){
						return true;
					}
					return false;
				}
				return true;
			}
			return false;
		}
		return false;
	}
	
	public final void hideRefreshDelayed(){
		// The runnable gets this view. The Handler is created on the looper of the calling thread.
		new Handler().postDelayed(new RefreshPostRunnable(this), 200);
	}
	
	public final void scrollToOffset(int y){
		// Starts from where the previous scroll was heading, not from the current position, and y
		// is an absolute target. Example: a final Y of 100 with y 20 gives dy -80.
		int dy = y - scroller.getFinalY();  
        int dx = 0 - scroller.getFinalX();  
        this.scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, 800);  
        invalidate();
	}

	@Override  
    public void computeScroll() {  
        if(this.scroller.computeScrollOffset()) {  
            int oldX = this.getScrollX();  
            int oldY = this.getScrollY();  
            int x = this.scroller.getCurrX();  
            int y = this.scroller.getCurrY();  
              
            if(oldX != x || oldY != y) {  
                this.scrollTo(x, y);  // move the real view !!!!!
            }  
            ViewCompat.postInvalidateOnAnimation(this);
           postInvalidate();
        }
        super.computeScroll();  
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		boolean isIntercept = false;
		// Up and cancel end any drag and are never intercepted.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
    		isDragging = false;
    		return false;
    	}
		
		if (action == MotionEvent.ACTION_DOWN || !isDragging){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if (pullState == 5){ //如果刚刚释放手指
					lastY = event.getY();
					pullStartY = event.getY() - AppUtils.dpToPx(context, pullDistance);
				}
				else{
					pullStartY = lastY = event.getY();
				}
				startX = event.getX();
				isDragging = false;
				break;
            case MotionEvent.ACTION_MOVE://拦截滑动事件  
            	float currY = event.getY();
                float diffY = currY - lastY;  
                float absDiffX = Math.abs(event.getX() - startX);  
                float absDiffY = Math.abs(diffY);
                // Takes over only a move that is downward, at the list top, bigger than the touch
                // slop and more vertical than horizontal. lastY then marks where the pull began to
                // move.
                if (isAtTop() && diffY > 0 && absDiffY > touchSlop && absDiffY > absDiffX){  
                	lastY = currY;  
                    isDragging = true;  
                    isIntercept = true;  
                }
                break;
            }
        }
		else{
			// already dragging: keep the events for this view
			isIntercept = true;
		}
		return isIntercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A down that reaches here was not consumed by any child. It is claimed only at
				// the list top, so that the later moves come to this view.
				if (isAtTop()){
					if (pullState == 5){ //如果刚刚释放手指
						lastY = event.getY();
						pullStartY = event.getY() - AppUtils.dpToPx(context, pullDistance);
					}
					else{
						pullStartY = lastY = event.getY();
					}
					return true;
				}
				break;
            case MotionEvent.ACTION_MOVE:  
                if (isDragging){
                    float currY = event.getY();
                    lastY = currY;
                    if (pullState == 3) //如果正在刷新中，不更新箭头图标
                    {
                    	// While a refresh runs, the drag does not follow the finger; the content
                    	// is sent to -pullDistance dp instead.
                    	scrollToOffset(AppUtils.dpToPx(context, -pullDistance));
                    	return true;
                    }
                    // Only downward drags count, and at half rate. Example: pullStartY 100 with
                    // the finger at 300 gives -100, so the target becomes pullDistance dp in
                    // pixels minus 100.
                    int yOffset = Math.round(Math.min(pullStartY - currY, 0) / 2); // we need to cast to int to avoid weirdness!
                    int pullDis = AppUtils.dpToPx(context, pullDistance);
                    scrollToOffset(pullDis + yOffset);//修改pullview的位置 
                    pullState = 1;
                    int absHeight = Math.abs(yOffset);
                    // Past 60 dp of offset a release will refresh; below that it springs back.
                    if (absHeight >= AppUtils.dpToPx(context, 60)) //拉到一定的距离
                    {
                    	pullState = 2;
                    }else{
                    	pullState = 1;
                    }
                    return true;
                }else{
                	return false;
                }
            case MotionEvent.ACTION_CANCEL:  
            case MotionEvent.ACTION_UP:
            	if (isDragging){
            		isDragging = false; 
            		if (pullState == 2){ //如果达到刷新标准，刷新列表
            			if (refreshListener != null){
            				if (arrowImage != null){
            					arrowImage.startAnimation(rotateAnimation);
            				}
            				refreshListener.onRefresh();
            			}
            			pullState = 3;
            			// A target of pullDistance - 60 dp (-10 dp by default) shows the whole
            			// hidden strip plus 10 dp more while the refresh runs.
            			scrollToOffset(AppUtils.dpToPx(context, pullDistance - 60));
            			return true;
            		}else if (pullState == 1){
            			scrollToOffset(AppUtils.dpToPx(context, pullDistance));
            			return true;
            		}
            		else if (pullState == 3){
            			//正在刷新过程中手指滑动，又释放了
            			scrollToOffset(AppUtils.dpToPx(context, pullDistance - 60));
            		}
            		return true;
            	}
            	break;
        }
		return false;
	}
	
	
	public void setOnRefreshListener(OnPullRefreshListener listener){
		refreshListener = listener;
	}
	
	/**
	 * Must be called before any touch reaches isAtTop. R.id.lv_message_list and R.id.loadingImage are looked
	 * up inside view.
	 */
	public void setPullView(View view){
		pullView = view;
		arrowImage = (ImageView)view.findViewById(R.id.loadingImage);
	}
}
