/*
 * Drives the app from a text script the way the Dart side would. Each line that is not blank and
 * does not start with # is split into a command word, a name and the rest, run through DartSide,
 * and its outcome printed. Platform-to-Dart calls are echoed as they arrive. A media line stores
 * its answered path under its name, and each later line has ${NAME} replaced by that path before
 * it is split. After each step the main looper runs for 200 ms, so posted work and events land
 * before the next line.
 */
package com.fentedor.flutter.dim;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: plays the Dart side through a script (-Dscript=FILE), one step a line:
 * "CHANNEL METHOD [JSON]", "view TYPE ID [JSON]", "click ID", "dispose ID",
 * "media NAME JSON" (see DartSide.media); later lines name the saved file as ${NAME}.
 */
@RunWith(RobolectricTestRunner.class)
public class DartScript {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's Log output to stdout, so plugin logging interleaves with the script
        // echo.
        ShadowLog.stream = System.out;
        DartSide dart = new DartSide(s -> System.out.println(
                "  <- " + s.channel() + " " + s.method() + " " + DartSide.show(s.arguments())));
        Map<String, String> saved = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Substitution runs on the raw line before splitting, so ${NAME} may appear in any
            // field, including inside the JSON.
            for (Map.Entry<String, String> file : saved.entrySet()) {
                line = line.replace("${" + file.getKey() + "}", file.getValue());
            }
            // Splits into at most three parts, so the JSON tail keeps its inner spaces; "ugckit
            // getVideoThumbData {"video_path": "x"}" gives ugckit, getVideoThumbData and the whole
            // JSON.
            String[] part = line.trim().split("\\s+", 3);
            if (part[0].isEmpty() || part[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            // Null when the line holds only a channel and a method; the default branch then calls
            // with null arguments.
            String rest = part.length > 2 ? part[2] : null;
            switch (part[0]) {
                case "view": {
                    // For "view ugckit/ugckit_edit 1 {}" rest is "1 {}", giving id 1 and arguments
                    // {}; with no JSON the view gets null.
                    String[] idArgs = rest.split("\\s+", 2);
                    dart.view(part[1], Integer.parseInt(idArgs[0]),
                            idArgs.length > 1 ? DartSide.decode(idArgs[1]) : null);
                    System.out.println("view " + idArgs[0] + " created");
                    break;
                }
                case "media":
                    saved.put(part[1], dart.media(part[1], (Map<?, ?>) DartSide.decode(rest)));
                    System.out.println("saved " + saved.get(part[1]));
                    break;
                case "click":
                    dart.activity.getPlatformViewsController()
                            .getPlatformViewById(Integer.parseInt(part[1])).getView().performClick();
                    break;
                case "dispose":
                    dart.activity.getPlatformViewsController().disposeView(Integer.parseInt(part[1]));
                    System.out.println("view " + part[1] + " disposed");
                    break;
                default:
                    // Any other word is a channel name; waits up to 2000 ms and prints the Reply,
                    // such as "success true" or "no answer".
                    System.out.println(dart.call(part[0], part[1], rest == null ? null : DartSide.decode(rest), 2000));
            }
            dart.idle(200);
        }
    }
}
