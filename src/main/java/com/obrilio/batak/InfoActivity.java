package com.obrilio.batak;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Help page. The menu opens it with the int extra "type" 0 (how the game modes are played); the
 * level screen opens it without extras (how the level campaign works).
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);

        boolean gameInfo = getIntent().getIntExtra("type", -1) == 0;
        Toolbar toolbar = findViewById(R.id.infoToolbar);
        toolbar.setTitle(gameInfo ? R.string.info_game_title : R.string.info_level_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.infoTV)).setText(gameInfo ? R.string.info_game_text : R.string.info_level_text);
    }
}
