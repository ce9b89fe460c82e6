/*
 * Starts the client as a child process on the calling thread, which blocks until the process ends.
 */
package com.cytavel.nettoolkit.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Runs the iperf3 client binary (files/iperf3 of the app) against a server; empty output when it can't run. */
public class Iperf3 {

  public static String testHost(Context context, String host, int port) throws Exception {
    File binary = new File(context.getFilesDir(), "iperf3");
    if (!binary.canExecute()) {
      return "";
    }
    // Merging stderr into stdout lets the one read loop below drain everything. Reading to the end
    // before waitFor keeps the child from stalling on a full pipe.
    Process process = new ProcessBuilder(binary.getAbsolutePath(), "-c", host, "-p", String.valueOf(port))
      .redirectErrorStream(true).start();
    StringBuilder builder = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line).append("\n");
      }
    }
    // A nonzero exit discards the collected output, so callers see "" both here and when the
    // binary is not executable.
    return process.waitFor() == 0 ? builder.toString() : "";
  }
}
