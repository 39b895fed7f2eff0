/*
 * Writes a string once to api.txt in the app's external files directory and reads it back as text.
 * Both methods rebuild the same path from the stored Context, so they share only that file.
 * Because writeToFile never overwrites, readFromFile returns what the first successful write left.
 * Failures in either method are logged through Utils.displayLog, not thrown.
 */
package com.velveto.projects.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GenerateApiTextFile {

    private Context context;

    public GenerateApiTextFile(Context context) {
        this.context = context;
    }

    public void writeToFile(String data) {
        try {
            File file = new File(context.getExternalFilesDir(null), "api.txt");

            // An existing file is left untouched, so later calls with other data have no effect
            // while the file exists.
            if (!file.exists()) {
                FileOutputStream stream = new FileOutputStream(file);
                // Closing the writer also closes the wrapped stream; with no charset given it
                // encodes in the platform default charset.
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream)) {
                    outputStreamWriter.write(data);
                    Utils.displayLog(getClass(), "File write Created: " + "Successful..");
                    outputStreamWriter.flush();
                }
            }
        } catch (IOException e) {
            Utils.displayLog(getClass(), "File write failed: " + e.toString());
        }
    }

    public String readFromFile() {
        String ret = "";
        try {
            File file = new File(context.getExternalFilesDir(null), "api.txt");
            FileInputStream inputStream = new FileInputStream(file);

            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Every line gets a trailing newline, so a file holding "abc" with no final
                    // newline comes back as "abc\n".
                    stringBuilder.append(receiveString).append("\n");
                }
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            // Any failure, including a missing file, leaves ret as the empty string, since ret is
            // assigned only after the whole file is read.
            Utils.displayLog(getClass(), "read file error: " + e.toString());
        }
        return ret;
    }

}
