package com.zendarel.dbcadditions.data.missions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Shared mission folder located beside the running Minecraft instance.
 */
public final class DBCAMissionsDirectory {

    private static final String DIRECTORY_NAME = "missions";

    private DBCAMissionsDirectory() {}

    /**
     * Returns (and creates if needed) {user.dir}/missions.
     */
    public static File getSharedDirectory() throws IOException {
        // Falls back to "." when user.dir is unset; made absolute so the returned path does not
        // depend on later working-directory resolution.
        File instanceRoot = new File(System.getProperty("user.dir", ".")).getAbsoluteFile();
        File sharedDirectory = new File(instanceRoot, DIRECTORY_NAME);
        // Does nothing if the folder already exists; throws if a non-directory file holds that
        // path.
        Files.createDirectories(sharedDirectory.toPath());
        return sharedDirectory;
    }
}
