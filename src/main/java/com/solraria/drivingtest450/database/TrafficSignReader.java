/*
 * Loads the traffic sign list from the '|'-separated asset data/signs.csv on the first call and
 * returns that same list on every later call. Callers go through the single instance, and the
 * cache is a static field, so it lives as long as the class stays loaded.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.solraria.drivingtest450.model.TrafficSign;

import com.opencsv.CSVReader;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class TrafficSignReader {
    public static final TrafficSignReader instance = new TrafficSignReader();

    private TrafficSignReader() {
    }

    private static List<TrafficSign> cachedSigns = null;

    @NotNull
    public final List<TrafficSign> loadTrafficSigns(@NotNull Context context) {
        if (cachedSigns != null)
            return cachedSigns;
        // The list is stored before reading begins, so if reading throws, the rows added so far
        // stay cached and later calls return them without reading again.
        cachedSigns = new ArrayList<>();
        AssetManager assetManager = context.getAssets();

        try {
            Log.d("TrafficSignReader", "Loading traffic signs from CSV...");

            InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open("data/signs.csv"));
            // '|' separated; the remaining reader options keep their defaults
            CSVReader csvReader = new CSVReader(inputStreamReader, '|');

            while (true) {
                String[] row = csvReader.readNext();
                // Reading stops at end of file or at the first row with fewer than four fields, so
                // rows after a short row are never loaded.
                if (row == null || row.length < 4) {
                    csvReader.close();
                    break;
                }

                cachedSigns.add(TrafficSign.FACTORY.fromArray(row));
            }

            Log.d("TrafficSignReader", "DONE Loading traffic signs.");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cachedSigns;
    }
}
