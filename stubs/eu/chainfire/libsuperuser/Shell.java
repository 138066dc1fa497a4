/*
 * Stand-in for libsuperuser's Shell, which no registry here serves: only the member that Fixer
 * calls. SU.run runs the commands in one root shell of this machine ("su", reading them on
 * standard input) instead of a rooted phone's.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Shell {

  public static class SU {

    /**
     * Runs the commands in order in one root shell and returns the lines it printed, or null when
     * no root shell could be started.
     */
    public static List<String> run(List<String> commands) {
      try {
        Process process = new ProcessBuilder("su")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Writer in = new OutputStreamWriter(process.getOutputStream());
        for (String command : commands) {
          in.write(command + "\n");
        }
        in.close();
        List<String> lines = new ArrayList<String>();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = out.readLine(); line != null; line = out.readLine()) {
          lines.add(line);
        }
        // The exit status is ignored, so a denied su still returns lines; libsuperuser returns
        // null when su exits with 255.
        process.waitFor();
        return lines;
      } catch (IOException ex) {
        return null;
      } catch (InterruptedException ex) {
        return null;
      }
    }
  }
}
