/*
 * Inflates the apps_customize_pane layout and adds it to the base_layer container that
 * BaseActivity sets up, then exposes the tab host inside it by view id.
 */
package com.renvenix.framework.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.renvenix.framework.R;
import com.renvenix.framework.view.AppsCustomizeTabHost;

public class AppsCustomizeTabActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater factory = getLayoutInflater();
        View appsCustomizeTabView = factory.inflate(
                R.layout.apps_customize_pane, null);
        // This needs super.onCreate to have run first, because base_layer exists only after it
        // calls setContentView.
        addChildContentView(appsCustomizeTabView);
    }

    public AppsCustomizeTabHost getAppsCustomizeTabHost() {
        return (AppsCustomizeTabHost) findViewById(R.id.apps_customize_pane);
    }
}
