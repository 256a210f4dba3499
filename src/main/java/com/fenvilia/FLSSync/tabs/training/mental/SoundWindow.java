/*
 * Lets the user pick one sound for the slot named by the soundType extra, previewing each choice
 * as it is tapped. onCreate titles the screen, builds one radio button per choice through
 * addSoundButtons, and wires Save and Cancel; radio taps go to playSound. The shared nowPlaying
 * player holds the current preview: it is released when replaced or when the window is destroyed,
 * and stopped on save, cancel, back and stop. Save returns the checked label and the unchanged
 * type string with RESULT_OK; Cancel returns RESULT_CANCELED.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;

public class SoundWindow extends AppCompatActivity {

    ApplicationFLS application;
    String soundTypeString;
    RadioGroup chooseSoundGroup;
    MediaPlayer nowPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ApplicationFLS) getApplication();

        Intent intent = getIntent();
        soundTypeString = intent.getStringExtra("soundType");
        // The extra must be a SoundType name, as the fragment sends it; valueOf throws for any
        // other string.
        SoundType soundType = SoundType.valueOf(soundTypeString);
        setContentView(R.layout.sound_window);
        TextView chooseSoundTitle = findViewById(R.id.chooseSoundTitle);

        chooseSoundGroup = findViewById(R.id.chooseSoundRadio);
        String chooseSoundLabel = "";
        switch (soundType) {
            case START:
                chooseSoundLabel = getString(R.string.soundStartChoose);
                break;
            case END:
                chooseSoundLabel = getString(R.string.soundEndChoose);
                break;
            case BACKGROUND:
                chooseSoundLabel = getString(R.string.musicChoose);
                break;
            default:
                break;
        }

        chooseSoundTitle.setText(chooseSoundLabel);

        addSoundButtons(soundType);

        Button saveButton = findViewById(R.id.soundOK);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save stops the preview first, so even with nothing checked the sound is silenced
                // while the window stays open.
                if (nowPlaying != null) {
                    nowPlaying.stop();
                }

                Integer checkedRadioId = chooseSoundGroup.getCheckedRadioButtonId();

                // No button checked
                if (checkedRadioId == View.NO_ID) {
                    return;
                }

                RadioButton radioButton = findViewById(checkedRadioId);
                // The returned value is the button's label text, for example "alarm clock"; the
                // caller lower-cases and stores it.
                String selectedSound = radioButton.getText().toString();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("selectedSound", selectedSound);
                // The type string is echoed back so the caller knows which slot the choice belongs
                // to.
                resultIntent.putExtra("soundType", soundTypeString);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.soundCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowPlaying != null) {
                    nowPlaying.stop();
                }

                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });
    }

    private void addSoundButtons(final SoundType soundType) {
        String[] labels;
        final Integer[] ids;

        // labels and ids are parallel arrays: index i pairs a label with its raw resource, and the
        // none entry has a null id, which playSound treats as silence.
        if (soundType.equals(SoundType.BACKGROUND)) {
            labels = new String[]{"campfire", "river", "none"};
            ids = new Integer[]{R.raw.campfire, R.raw.river, null};
        } else {
            labels = new String[]{"gong", "alarm clock", "none"};
            ids = new Integer[]{R.raw.gong, R.raw.alarm_clock, null};
        }

        for (int i = 0; i < labels.length; i++) {
            final Integer soundResId = ids[i];
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(labels[i]);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(soundResId, soundType);
                }
            });
            // No id is set here; RadioGroup gives such a child a generated id, which
            // getCheckedRadioButtonId then returns on save.
            chooseSoundGroup.addView(radioButton);
        }

    }

    private void playSound(Integer id, SoundType type) {
        // Only one preview plays at a time; picking "none" also silences the current one. The
        // old player is released.
        if (nowPlaying != null) {
            nowPlaying.release();
            nowPlaying = null;
        }

        if (id == null) {
            return;
        }

        // MediaPlayer.create returns a prepared player, so it can start at once.
        nowPlaying = MediaPlayer.create(getApplicationContext(), id);
        nowPlaying.start();

        Handler stopPlayingHandler = new Handler();
        // Start and end previews are cut off after 5000 ms; background music plays on until it is
        // replaced or the window stops.
        if (!type.equals(SoundType.BACKGROUND)) {
            final MediaPlayer player = nowPlaying;
            stopPlayingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only this preview's own player, while no other sound replaced it.
                    if (player == nowPlaying && player.isPlaying()) {
                        player.stop();
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void onBackPressed() {
        if (nowPlaying != null) {
            nowPlaying.stop();
        }

        super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Stopping here silences a preview when the window is hidden; the player itself is
        // released only in onDestroy.
        if (nowPlaying != null) {
            nowPlaying.stop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The player is released with the window.
        if (nowPlaying != null) {
            nowPlaying.release();
            nowPlaying = null;
        }

        super.onDestroy();
    }
}
