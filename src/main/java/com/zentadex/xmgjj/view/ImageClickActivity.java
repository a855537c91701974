/*
 * Shows the text passed in the "data" intent extra and goes back when the back area is tapped.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

public class ImageClickActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_click);
        String data= getIntent().getStringExtra("data");
        // The text view ID is read from the takephoto library's R class, so the layout must
        // contain that ID.
        TextView text=(TextView) findViewById(com.jph.takephoto.R.id.text);
        text.setText(data);
        findViewById(R.id.draw_pay_house_money_back_linear).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              onBackPressed();
                
            }
        });

    }

}
