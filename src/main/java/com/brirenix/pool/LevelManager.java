/*
 * Lazily creates one shared instance that reads level data from per-stage asset text files,
 * returning one line as text or null.
 */
package com.brirenix.pool;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelManager {
    public static LevelManager getInstance() {
        if(_singleInstance == null) {
            _singleInstance = new LevelManager();
        }

        return _singleInstance;
    }
    public static LevelManager _singleInstance;
    private LevelManager() {

    }

    //get a level data from the file.
    public String loadData(Activity context, int index, int stage) {
        try {
            // Stage 2 opens data/level_stage_2.txt from the app's assets.
            InputStream is = context.getAssets().open("data/level_stage_" + stage +".txt");
            DataInputStream in = new DataInputStream(is);

            int cnt = 0;
            String s;
            while((s = in.readLine()) != null) {
                // Counting is 1-based, so index 3 returns the third line; index 0 or below, or
                // past the last line, falls through to null.
                if(++cnt == index) {
                    is.close();
                    return s;
                }
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
