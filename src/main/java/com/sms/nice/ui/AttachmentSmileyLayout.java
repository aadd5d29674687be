/*
 * Hosts a smiley panel, an attachment panel and an empty placeholder ("null view") in one
 * FrameLayout, inflating each from a ViewStub the first time it is shown. Each show method sizes
 * the panel through setPanelHeight, hides the panel shown before it, calls onLayoutRequested on
 * the callback, makes the new panel visible and records it in currentView. The three public flags
 * record what this class last showed, while the is...Shown methods check real view visibility.
 * While the input height is still zero, a fallback size is used and heightUpdater polls every 30
 * ms until setInputViewHeight supplies a positive value, then resizes currentView. Primary color,
 * snap flag and callback reach a panel only when it is first inflated, so set them before the
 * first show.
 */
package com.sms.nice.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.sms.nice.R;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.util.MessageUtils;

public class AttachmentSmileyLayout extends FrameLayout implements AttachmentBottomPanel.AttachmentBottomPanelCallback {

    /**
     * These flags can differ from real visibility: fadeOutNullView clears nullViewShown at once,
     * while the view stays visible until its fade ends.
     */
    public boolean attachmentShown = false;
    public boolean smileyShown = false;
    public boolean nullViewShown = false;

    /**
     * The panel most recently shown. Hide methods never clear it, so it can refer to a hidden
     * panel.
     */
    private View currentView ;
    /**
     * Zero means the height is not yet known; setPanelHeight then uses a fallback size and starts
     * heightUpdater.
     */
    private int inputViewHeight;

    @Override
    public boolean getIsReplaceParameter() {
        return replaceParameter;
    }

    /**
     * Set from the argument of showAttachmentPanel and read back through getIsReplaceParameter.
     */
    public boolean replaceParameter ;

    public SmileyBottomPanel smileyPanel = null;
    private int primaryColor = Color.WHITE;
    private boolean snapMessageEnabled = false;
    /**
     * setPanelHeight sets this to false before each new sizing, so heightUpdater stops retrying
     * for the earlier panel.
     */
    private boolean heightUpdatePending;
    private Handler handler = new Handler();

    public AttachmentBottomPanel attachmentPanel ;
    public View nullView ;
    private AttachmentSmileyLayoutCallback callback;

    // Retries until the input height is known, then applies it to the current panel
    private Runnable heightUpdater = new Runnable() {
        @Override
        public void run() {
            // The check makes a run that was posted before setPanelHeight cleared the flag do
            // nothing.
            if (heightUpdatePending) {
                int height = getInputHeight();
                // A positive height goes to currentView, not to the view first passed to
                // setPanelHeight, and no minimum height is applied here.
                if (height > 0) {
                    if (currentView != null) {
                        ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
                        layoutParams.height = height;
                        if (heightUpdatePending) {
                            currentView.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // The runnable posts itself again every 30 ms until setInputViewHeight stores
                    // a value above zero.
                    handler.postDelayed(this, 30);
                    heightUpdatePending = true;
                }
            }
        }
    };

    public int getInputHeight() {
        return inputViewHeight;
    }

    /**
     * The value is only stored, and no panel is resized here; a pending heightUpdater picks it up
     * on its next run.
     */
    public void setInputViewHeight(int inputViewHeight) {
        this.inputViewHeight = inputViewHeight;
    }

    public AttachmentSmileyLayout(Context context) {
        this(context, null);
    }

    public AttachmentSmileyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentSmileyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MessageUtils may report zero here, and then the first panel shown gets the fallback
        // size.
        setInputViewHeight(MessageUtils.getInputViewHeight(getContext()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The light grey background is set only when ThemeManager reports that no context is set.
        if (!ThemeManager.getInstance(getContext()).isContextSet()) {
            setBackgroundColor(0xFFEEEEEE);
        }
    }

    public void showSmileyPanel() {
        View view ;
        // The color is set before init() on first inflation only, so later setPrimaryColor calls
        // do not reach this panel.
        if (smileyPanel == null) {
            view = findOrInflatePanel(R.id.panel_smiley_view_stub,R.id.panel_smiley_view);
            smileyPanel = (SmileyBottomPanel) view;
            smileyPanel.setPrimaryColor(primaryColor);
            smileyPanel.init();
        }else{
            view = smileyPanel;
        }
        setPanelHeight(view,false);

        smileyShown = true ;
        // The old panel is hidden only when another panel's flag is set and it is a different
        // view; with no flag set, nothing is hidden.
        if((attachmentShown||nullViewShown)&&currentView!=view) currentView.setVisibility(GONE);
        notifyCallback();
        view.setVisibility(VISIBLE);
        currentView = view ;
    }

    /**
     * With input height 0, the height comes from smiley_panel_height and polling starts. Only a
     * panel other than the null view is raised to smiley_panel_min_height: with height 300 and a
     * minimum of 400, the panel gets 400.
     */
    private void setPanelHeight(View view,boolean isNullView) {
        // Any earlier poll is cancelled first, so at most one heightUpdater stays queued.
        handler.removeCallbacks(heightUpdater);
        heightUpdatePending = false;
        int height = getInputHeight();
        if(height==0){
            height = getContext().getResources().getDimensionPixelOffset(R.dimen.smiley_panel_height);
            heightUpdatePending = true;
            handler.post(heightUpdater);
        }
        if(!isNullView){
            int min= getContext().getResources().getDimensionPixelOffset(R.dimen.smiley_panel_min_height);
            height = height<min ? min : height;
        }
        // A null view is skipped here, for example when resetNullViewHeight runs before the null
        // view has been inflated.
        if (height > 0 && view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Alpha goes to 1 for VISIBLE and to 0 otherwise, over 200 ms. The visibility itself changes
     * only when the animation ends.
     */
    public void fadeView(final View view, final int visibility) {
        if (view != null) {
            float toAlpha = visibility == VISIBLE ? 1.0f : 0.0f;
            view.animate().alpha(toAlpha).setDuration(200).setListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            notifyCallback();
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            view.setVisibility(visibility);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }
            );
        }
    }

    /**
     * The view is looked up by id first, so the stub is inflated only if the panel is not yet in
     * the hierarchy.
     */
    private View findOrInflatePanel(int stubId, int viewId) {
        View view = findViewById(viewId);
        if (view == null) {
            ViewStub stub = (ViewStub) findViewById(stubId);
            view = stub.inflate();
        }
        return view;
    }

    public void showAttachmentPanel(boolean replaceSmiley){

        replaceParameter = replaceSmiley;

        View newAttachmentPanel = findViewById(R.id.panel_attachment_view);
        // The panel is set up only when it is first inflated: the layout becomes its callback and
        // the layout's callback becomes its item click listener.
        if (attachmentPanel == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.panel_attachment_view_stub);
            newAttachmentPanel = stub.inflate();
            if(newAttachmentPanel instanceof AttachmentBottomPanel){
                ((AttachmentBottomPanel)newAttachmentPanel).setAttachSmileyLayoutCallBack(AttachmentSmileyLayout.this);
                ((AttachmentBottomPanel)newAttachmentPanel).setOnAttachmentItemClickListener(callback);
                ((AttachmentBottomPanel)newAttachmentPanel).setPrimaryColor(primaryColor);
                ((AttachmentBottomPanel)newAttachmentPanel).setSnapMessageEnable(snapMessageEnabled);
            }

        }
        attachmentPanel = (AttachmentBottomPanel)newAttachmentPanel;
        if(newAttachmentPanel != null){
            setPanelHeight(newAttachmentPanel,false);
        }

        // The same rule as in showSmileyPanel applies: the old panel is hidden only if another
        // flag is set and it is a different view.
        if((smileyShown||nullViewShown)&&currentView!=newAttachmentPanel) currentView.setVisibility(GONE);
        notifyCallback();
        newAttachmentPanel.setVisibility(VISIBLE);
        currentView = newAttachmentPanel;

        attachmentShown = true;

    }

    /**
     * A hide method acts only on an inflated panel and calls the callback before hiding it;
     * currentView stays unchanged.
     */
    public void hideAttachmentPanel(){
        if(attachmentPanel!= null){
            notifyCallback();
            attachmentPanel.setVisibility(GONE);
            attachmentShown = false;
        }
    }

    public void showNullView(){
        // After fadeOutNullView the flag is false but the view stays visible for up to 200 ms. A
        // show call in that window returns here and the fade continues.
        if(nullView != null&&nullView.getVisibility() == VISIBLE&&!nullViewShown) return ;
        View newNullView = findViewById(R.id.null_view);
        if (nullView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.panel_null_view_stub);
            newNullView = stub.inflate();
        }
        nullView = newNullView;

        // isNullView is true, so the placeholder takes the input height with no minimum.
        if(newNullView != null) setPanelHeight(nullView,true);

        if((attachmentShown||smileyShown)&&currentView!=newNullView) currentView.setVisibility(GONE);
        notifyCallback();
        // Any fade still running is cancelled before the view is made visible again.
        nullView.animate().cancel();
        newNullView.setVisibility(VISIBLE);
        currentView = newNullView;

        nullViewShown = true;
    }

    public void resetNullViewHeight(){
        setPanelHeight(nullView,true);
    }

    public void hideSmileyPanel() {
        if (smileyPanel != null) {
            notifyCallback();
            smileyPanel.setVisibility(GONE);
            smileyShown = false;
        }
    }

    public void fadeOutNullView() {
        // nullViewShown is cleared at once, while fadeView hides the view only when its 200 ms
        // animation ends.
        if (nullView != null &&nullViewShown) {
            notifyCallback();

            fadeView(nullView, GONE);

            nullViewShown = false;
        }
    }

    public void hideNullView() {
        if (nullView != null &&nullViewShown) {
            notifyCallback();

            nullView.setVisibility(GONE);

            nullViewShown = false;
        }
    }

    /**
     * The callback is called once, and all three flags are cleared whether or not each panel was
     * ever inflated.
     */
    public void hideAllPanels() {
        notifyCallback();
        if (smileyPanel != null) {
            smileyPanel.setVisibility(GONE);
        }
        smileyShown =false;

        if (attachmentPanel!=null) {
            attachmentPanel.setVisibility(GONE);
        }
        attachmentShown = false;

        if (nullView != null) {
            nullView.setVisibility(GONE);
        }
        nullViewShown = false;
    }

    /**
     * These checks read real view visibility, not the flags, so they stay true during a fade-out.
     */
    public boolean isSmileyPanelShown() {
        return smileyPanel != null && smileyPanel.getVisibility() == VISIBLE;
    }

    public boolean isAttachmentPanelShown(){
        return attachmentPanel != null && attachmentPanel.getVisibility() == VISIBLE;
    }

    public boolean isNullViewShown() {
        return nullView != null && nullView.getVisibility() == VISIBLE;
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public void setSnapMessageEnable(boolean enable) {
        snapMessageEnabled = enable;
    }

    /**
     * Every show and hide calls this before changing visibility, and fadeView calls it when the
     * animation starts.
     */
    private void notifyCallback() {
        if (this.callback != null) {
            this.callback.onLayoutRequested();
        }
    }

    public void setAttachmentSmileyLayoutCallback(AttachmentSmileyLayoutCallback callback1) {
        this.callback = callback1;
    }

    public interface AttachmentSmileyLayoutCallback {
        void onPanelVisibilityChanged(int panelType, boolean visible);

        /**
         * Called before each panel visibility change made by this class.
         */
        void onLayoutRequested();

    }

}
