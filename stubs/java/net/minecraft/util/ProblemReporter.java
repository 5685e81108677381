/* Stand-in for Minecraft (not served here): collects problems met while reading saved data. */
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public interface ProblemReporter {
    void report(String problem);

    @FunctionalInterface
    interface PathElement {
        String get();
    }

    /** Logs what was reported when it is closed. */
    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement path;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(PathElement path, Logger logger) {
            this.path = path;
            this.logger = logger;
        }

        @Override
        public void report(String problem) {
            problems.add(problem);
        }

        @Override
        public void close() {
            if (!problems.isEmpty()) logger.warn("[{}] {}", path.get(), String.join(", ", problems));
        }
    }
}
