/*
 * Accepts a directory entry only when its whole name matches the stored pattern; the directory
 * argument is ignored.
 */
package app.support;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class LogFileFilter implements FilenameFilter {
    public final Pattern pattern;

    @Override
    public final boolean accept(File dir, String name) {
        return this.pattern.matcher(name).matches();
    }

    public LogFileFilter(Pattern pattern) {
        this.pattern = pattern;
    }
}
