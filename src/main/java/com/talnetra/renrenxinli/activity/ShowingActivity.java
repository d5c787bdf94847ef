/*
 * Hub screen with four entries, each opening another activity. onResume hides one entry when the
 * stored "user_master" flag is true. A single listener picks the target screen by view id.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.domain.MiQuanItem;

public class ShowingActivity extends Base {

    private LinearLayout xqq, xlsl, xlqz, xxhd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showing_layout);
        initTitle(R.string.showing);
        xqq = (LinearLayout) findViewById(R.id.item_xqq);
        xlsl = (LinearLayout) findViewById(R.id.item_xlsl);
        xlqz = (LinearLayout) findViewById(R.id.item_xlqz);
        xxhd = (LinearLayout) findViewById(R.id.item_xxhd);

        xqq.setOnClickListener(clickListener);
        xlsl.setOnClickListener(clickListener);
        xlqz.setOnClickListener(clickListener);
        xxhd.setOnClickListener(clickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change to the flag while this screen was in the background
        // takes effect. The default false leaves the entry visible.
        boolean master = Application.getSpBoolean("user_master", false);
        xlqz.setVisibility(master?View.GONE:View.VISIBLE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_xqq:
                    Intent intent = new Intent(ShowingActivity.this, ShowingMoodCatActivity.class);
                    startActivity(intent);
                    break;
                case R.id.item_xlsl:
                    // This entry always opens the child circle screen with a MiQuanItem built from
                    // fixed id and uid values, rather than from a row the user picked.
                    Intent it = new Intent(ShowingActivity.this, ChumCircleChildActivity.class);
                    MiQuanItem item = new MiQuanItem();
                    item.setId(1069);
                    item.setUid("1765");
                    it.putExtra("item", item);
                    startActivity(it);
                    break;
                case R.id.item_xlqz:
                    startActivity(new Intent(ShowingActivity.this, ChumGroup.class));
                    break;
                case R.id.item_xxhd:
                    startActivity(new Intent(ShowingActivity.this, SistersHome.class));
                    break;

            }
        }
    };

}
