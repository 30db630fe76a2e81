package com.pelletro.zhai.zhai.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelletro.zhai.application.ZhaiApplication;

/**
 * Base of every screen: registers itself in the application's list of open activities.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate for their screen to be registered.
        ZhaiApplication.mApplication.onActivityCreate(this);
    }
}
