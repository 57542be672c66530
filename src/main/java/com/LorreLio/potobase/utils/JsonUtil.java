package com.LorreLio.potobase.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class JsonUtil {

    /**
     * The file's JSON as an instance of type, or null when it can't be read or parsed.
     */
    public static <T> T parseFile(File file, Class<T> type) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
