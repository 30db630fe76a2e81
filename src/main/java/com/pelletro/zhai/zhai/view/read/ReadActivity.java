/*
 * Shows a book excerpt full screen as pages and lets the reader save, delete and copy highlighted
 * passages. On creation it reads the book and excerpt ids from the intent and asks the presenter
 * to load the excerpt with a shared BookPaint. The presenter then calls back through the IReadView
 * methods: setBookInfo stores the text, setPageList builds the adapter, and doError or onSuccess
 * switch the error screen. BookView reports selection and toolbar actions through the
 * BookView.IBookView methods. The stored bookInfo is used by every excerpt action, so those
 * actions rely on setBookInfo having run first.
 */
package com.pelletro.zhai.zhai.view.read;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.model.bean.ReadBean;
import com.pelletro.zhai.zhai.model.bean.ReadExcerptBean;
import com.pelletro.zhai.zhai.model.imodel.IReadMode;
import com.pelletro.zhai.zhai.model.modelimpl.ReadModel;
import com.pelletro.zhai.zhai.presenter.read.IReadPresenter;
import com.pelletro.zhai.zhai.presenter.read.ReadPresenter;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.pelletro.zhai.zhai.view.view.dialog.CustomProgressdialog;
import com.pelletro.zhai.zhai.view.view.dialog.LoginWindowDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ReadActivity extends UmengActivity implements IReadView, BookView.IBookView {

    /**
     * Intent extra keys; init reads the same names as string literals, so renaming these alone
     * does not change what is read.
     */
    public static final String BOOKID = "bookId";
    public static final String EXCERPTID = "excerptId";

    private View mToolbar;
    private TextView mTitleTV;
    private View mViewError;
    private BookView bookView;

    private BookAdapter adapter;
    private BookPaint bookPaint;
    private CustomProgressdialog progressDialog;

    private IReadMode bookMode;
    private IReadPresenter readPresenter;
    private ReadBean bookInfo;
    private LoginWindowDialog mLoginWindow;

    private String bookId;
    private String excerptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the page view can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_read);

        // Clearing the outline provider on API 21+ removes the app bar's elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((AppBarLayout) findViewById(R.id.activity_read_appbar))
                    .setOutlineProvider(null);
        }

        mToolbar = findViewById(R.id.activity_read_appbar);
        // The app bar starts hidden; showAppbar, hideAppbar and doError toggle it later.
        mToolbar.setVisibility(View.GONE);

        mTitleTV = (TextView) findViewById(R.id.toolbar_title_TV);
        findViewById(R.id.toolbar_left_IV).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        // INVISIBLE rather than GONE, so the right icon still takes up its space and the title
        // stays in place.
        findViewById(R.id.toolbar_right_IV).setVisibility(View.INVISIBLE);
        mTitleTV.setText("");

        bookView = (BookView)findViewById(R.id.activity_read_bookview);
        bookView.setmIBookView(this);

        mViewError = findViewById(R.id.network_error_layout);
        // Tapping the error screen retries the load with the same excerpt id and paint that init
        // used.
        mViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPresenter.doRead(excerptId, bookPaint);
            }
        });
        mViewError.setVisibility(View.GONE);
        init();
    }

    private void init() {
        // With no extras, bookId and excerptId stay null and doRead is still called with a null
        // id.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            bookId = bundle.getString("bookId");
            excerptId = bundle.getString("excerptId");
        }
        //初始化阅读器
        bookPaint = new BookPaint(this);
        //打开书籍
        bookMode = new ReadModel();
        readPresenter = new ReadPresenter(this,bookMode,this);
        readPresenter.doRead(excerptId,bookPaint);
    }


    @Override
    public void showProgress() {
        // Builds the dialog only when none exists, so repeated calls before hideProgress create no
        // second dialog.
        if (progressDialog == null) {
            progressDialog = new CustomProgressdialog(this, "加载中...", false,
                    true);
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            // Cancels and drops the dialog, so the next showProgress builds a fresh one.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open selection popup and stops pending page movement before the view goes
        // away.
        bookView.closeSelectPop();
        bookView.quitMove();
    }

    @Override
    public void setBookInfo(ReadBean bookInfo) {
        // Keeps the loaded book so later excerpt, copy and title actions can use it.
        this.bookInfo = bookInfo;
    }

    @Override
    public void setPageList(List<PageInfo> pageInfos, int startPageIndex) {
        // Without book info the title stays at the empty text set in onCreate.
        if(bookInfo != null){
            mTitleTV.setText(bookInfo.getBookName());
        }
        // Each call replaces the adapter, so a reload shows only the new page list from
        // startPageIndex.
        adapter = new BookAdapter(this,pageInfos);
        bookView.setAdapter(adapter,startPageIndex);
    }

    @Override
    public void doError(Throwable throwable) {
        // The toolbar is shown with the error screen so the back button can still be reached.
        mToolbar.setVisibility(View.VISIBLE);
        mViewError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        mToolbar.setVisibility(View.GONE);
        mViewError.setVisibility(View.GONE);
    }

    @Override
    public void onAddExcerptSuccess() {
        ToastUtil.showNormalShortToast(R.string.add_excerpt_success);
    }

    @Override
    public void onError(String msg) {
        // The message argument is ignored; a fixed network error string is shown.
        ToastUtil.showNormalShortToast(R.string.network_error_msg);
    }


    @Override
    public boolean addExcerpt(ReadExcerptBean readExcerpt) {
        // Guests cannot save excerpts, so for them this returns false after opening the login
        // dialog.
        boolean hasSE = false;
        if(ZhaiApplication.mApplication.isGuestUser()){
            // The login dialog is created once and reused on later attempts.
            if(mLoginWindow == null){
                mLoginWindow = new LoginWindowDialog(this,mShareAPI,sinaSsoHandler, null);
            }
            mLoginWindow.show();
        }else{
            // The excerpt is sent as its start and end positions against the current book.
            hasSE = readPresenter.addExcerpt(bookInfo,readExcerpt.getStart(),readExcerpt.getEnd());
        }
        return hasSE;
    }

    @Override
    public void deleteExcerpt(ReadExcerptBean readExcerpt) {
        readPresenter.deleteExcerpt(bookInfo,readExcerpt);
    }

    @Override
    public void showAppbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppbar() {
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowAppbar() {
        // INVISIBLE counts as shown; only GONE counts as hidden.
        return mToolbar.getVisibility() != View.GONE;
    }

    @Override
    public void copyToClipboard(ReadExcerptBean readExcerpt) {
        if(null != readExcerpt){
            try {
                // Excerpt positions are absolute, so the chapter start is subtracted to index into
                // the content, and end is inclusive, hence the +1. Example: chapterIndex 100,
                // start 105, end 109 gives substring(5, 10), five characters.
                String copyString = bookInfo.getContent()
                        .substring(readExcerpt.getStart() - bookInfo.getChapterIndex(),
                                readExcerpt.getEnd() - bookInfo.getChapterIndex() + 1);
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, copyString));

                ToastUtil.showNormalShortToast("已复制");
                MobclickAgent.onEvent(this, "C_CopyWords_ReadingMode");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
