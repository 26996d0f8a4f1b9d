/*
 * Replaces JRMCoreM.om wholesale: the injector always cancels the original and instead rebuilds
 * JRMCoreM.missions from the shared missions directory. Each of the three built-in sagas is read
 * from its JSON file or, if the file is absent or unreadable, generated. The first time any
 * generation is needed, all three generators are submitted together to a three-thread daemon pool,
 * so they run in parallel while the caller waits on one future at a time. Every other .json file
 * in the directory is then loaded as a custom saga keyed by its file name. EntityList.txt, a
 * sorted list of living entity names, is rewritten only when its contents change.
 */
package com.zendarel.dbcadditions.mixin.late.server;

import RalveNor.JRMCore.JRMCoreM;
import RalveNor.JRMCore.JRMCoreMm;
import RalveNor.JRMCore.JRMCoreMsnBundle;

import com.zendarel.dbcadditions.data.missions.DBCAMissionsDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.io.FileUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
        value = JRMCoreM.class,
        remap = false
)
public abstract class MixinJRMCoreMOptimizedOm
{
    /**
     * File names of the three built-in sagas; their keys in JRMCoreM.missions are the same names
     * without .json.
     */
    private static final String FILE_DBC = "mainDBC.json";
    private static final String FILE_BROLY = "dbcDBCBroly.json";
    private static final String FILE_NC = "mainNC.json";
    private static final String ENTITY_LIST_FILE = "EntityList.txt";

    /**
     * Three threads let all three saga generators run at once. Daemon threads do not keep the JVM
     * alive if a generation is still running at shutdown.
     */
    @Unique
    private static final ExecutorService GENERATOR =
            Executors.newFixedThreadPool(
                    3,
                    new ThreadFactory()
                    {
                        @Override
                        public Thread newThread(Runnable runnable)
                        {
                            Thread thread = new Thread(runnable, "DBCA-MissionGen");
                            thread.setDaemon(true);
                            return thread;
                        }
                    }
            );

    /**
     * One future per built-in saga. They are set once and never cleared, so later requests reuse
     * the same result instead of regenerating; volatile makes a future set on one thread visible
     * to others.
     */
    @Unique
    private static volatile Future<JRMCoreMsnBundle> dbca$dbcGen;

    @Unique
    private static volatile Future<JRMCoreMsnBundle> dbca$brolyGen;

    @Unique
    private static volatile Future<JRMCoreMsnBundle> dbca$ncGen;

    /**
     * Hex hash of the last entity list known to match the file on disk. It is null until the first
     * write or match, so the first call always checks the file.
     */
    @Unique
    private static String dbca$entityListSignature;

    @Inject(
            method = "om",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void dbca$optimizedOm(MinecraftServer server, CallbackInfo ci)
    {
        // On failure the map is emptied, so no old or partly loaded missions stay in place; either
        // way the original om body is skipped.
        if (!dbca$tryOptimized())
        {
            JRMCoreM.missions.clear();
        }

        ci.cancel();
    }

    @Unique
    private static boolean dbca$tryOptimized()
    {
        try
        {
            String missionsPath =
                    DBCAMissionsDirectory.getSharedDirectory()
                            .getAbsolutePath();

            // The entity list is refreshed first, and its failures are swallowed inside, so they
            // never stop mission loading.
            dbca$writeEntityListIfChanged(
                    new File(missionsPath, ENTITY_LIST_FILE)
            );

            File dir = new File(missionsPath);
            // listFiles returns null when the path is not a directory or cannot be listed, which
            // counts as failure.
            File[] files = dir.listFiles();

            if (files == null)
            {
                return false;
            }

            // Cleared only after the listing succeeds; from here on, each saga that comes back
            // null is simply left out of the map.
            JRMCoreM.missions.clear();

            // Passing 0, 1 and 2 selects the generator in dbca$generate. The calls run one after
            // another, but the first one starts all three generators, so the later two may find
            // their futures already finished.
            JRMCoreMsnBundle dbc =
                    dbca$readOrGenerate(
                            new File(missionsPath, FILE_DBC),
                            0
                    );

            JRMCoreMsnBundle broly =
                    dbca$readOrGenerate(
                            new File(missionsPath, FILE_BROLY),
                            1
                    );

            JRMCoreMsnBundle nc =
                    dbca$readOrGenerate(
                            new File(missionsPath, FILE_NC),
                            2
                    );

            if (dbc != null)
            {
                JRMCoreM.missions.put("mainDBC", dbc);
            }

            if (broly != null)
            {
                JRMCoreM.missions.put("dbcDBCBroly", broly);
            }

            if (nc != null)
            {
                JRMCoreM.missions.put("mainNC", nc);
            }

            // files was listed before generation, so built-in files written during this call are
            // not in it; the name check below skips them when they were present.
            for (File file : files)
            {
                String name = file.getName();

                if (!name.endsWith(".json"))
                {
                    continue;
                }

                // Strips the five-character .json suffix, e.g. customSaga.json becomes the key
                // customSaga.
                String key = name.substring(0, name.length() - 5);

                // Built-in sagas were already loaded above
                if (key.equalsIgnoreCase("mainDBC")
                        || key.equalsIgnoreCase("mainNC")
                        || key.equalsIgnoreCase("dbcDBCBroly"))
                {
                    continue;
                }

                // A custom file that reads as null is skipped, while a throw from rd here aborts
                // the whole load and the caller clears the map.
                JRMCoreMsnBundle custom =
                        JRMCoreM.rd(file);

                if (custom != null)
                {
                    JRMCoreM.missions.put(key, custom);
                }
            }

            return true;
        }
        catch (Throwable ignored)
        {
        }

        return false;
    }

    /**
     * An existing file is never overwritten: if it reads as null or throws, the saga is generated
     * in memory only. A missing file is generated and written, but only if it still does not exist
     * at write time. Write errors are ignored and the generated bundle is still returned.
     */
    @Unique
    private static JRMCoreMsnBundle dbca$readOrGenerate(
            File file,
            int saga
    )
    {
        if (file.exists())
        {
            try
            {
                JRMCoreMsnBundle fromFile =
                        JRMCoreM.rd(file);

                if (fromFile != null)
                {
                    return fromFile;
                }
            }
            catch (Throwable ignored)
            {
            }

            return dbca$generate(saga);
        }

        JRMCoreMsnBundle generated =
                dbca$generate(saga);

        if (generated != null)
        {
            try
            {
                if (!file.exists())
                {
                    JRMCoreM.msnGenWrt(
                            file,
                            generated
                    );
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        return generated;
    }

    /**
     * Submits only the generators whose future is still null, so a saga already generated or in
     * progress is not resubmitted.
     */
    @Unique
    private static void dbca$startParallelGeneration()
    {
        if (dbca$dbcGen == null)
        {
            dbca$dbcGen =
                    GENERATOR.submit(
                            new Callable<JRMCoreMsnBundle>()
                            {
                                @Override
                                public JRMCoreMsnBundle call()
                                {
                                    return JRMCoreMm.msnGen();
                                }
                            }
                    );
        }

        if (dbca$brolyGen == null)
        {
            dbca$brolyGen =
                    GENERATOR.submit(
                            new Callable<JRMCoreMsnBundle>()
                            {
                                @Override
                                public JRMCoreMsnBundle call()
                                {
                                    return JRMCoreMm.missionSideDBSBroly();
                                }
                            }
                    );
        }

        if (dbca$ncGen == null)
        {
            dbca$ncGen =
                    GENERATOR.submit(
                            new Callable<JRMCoreMsnBundle>()
                            {
                                @Override
                                public JRMCoreMsnBundle call()
                                {
                                    return JRMCoreMm.msnGenNC();
                                }
                            }
                    );
        }
    }

    /**
     * Saga 0 is the DBC generator, 1 is Broly, and any other value is NC. The matching future is
     * awaited for at most 30 seconds; a timeout, an exception or a null future falls through to
     * running the same generator on this thread. A future that completes with null returns null
     * directly, without that fallback.
     */
    @Unique
    private static JRMCoreMsnBundle dbca$generate(
            int saga
    )
    {
        try
        {
            dbca$startParallelGeneration();

            Future<JRMCoreMsnBundle> future;

            if (saga == 0)
            {
                future = dbca$dbcGen;
            }
            else if (saga == 1)
            {
                future = dbca$brolyGen;
            }
            else
            {
                future = dbca$ncGen;
            }

            if (future != null)
            {
                return future.get(
                        30L,
                        TimeUnit.SECONDS
                );
            }
        }
        catch (Throwable ignored)
        {
        }

        // Background generation failed or timed out; generate on the calling thread
        try
        {
            if (saga == 0)
            {
                return JRMCoreMm.msnGen();
            }

            if (saga == 1)
            {
                return JRMCoreMm.missionSideDBSBroly();
            }

            return JRMCoreMm.msnGenNC();
        }
        catch (Throwable ignored)
        {
        }

        // Reached only when the synchronous generator also throws.
        return null;
    }

    @Unique
    private static void dbca$writeEntityListIfChanged(
            File file
    )
    {
        try
        {
            ArrayList<String> names =
                    new ArrayList<String>();

            // Collects the key of every EntityList.field_75625_b entry whose value is a Class
            // assignable to EntityLivingBase.
            for (Object entryObject
                    : EntityList.field_75625_b.entrySet())
            {
                Map.Entry entry =
                        (Map.Entry) entryObject;

                Object value =
                        entry.getValue();

                if (value instanceof Class
                        && EntityLivingBase.class
                        .isAssignableFrom(
                                (Class<?>) value
                        ))
                {
                    names.add(
                            String.valueOf(
                                    entry.getKey()
                            )
                    );
                }
            }

            // Sorting makes the text, and therefore its hash, independent of map iteration order.
            Collections.sort(names);

            StringBuilder builder =
                    new StringBuilder();

            for (String name : names)
            {
                builder.append(name)
                        .append('\n');
            }

            String content =
                    builder.toString();

            String signature =
                    Integer.toHexString(
                            content.hashCode()
                    );

            // A matching hash skips all disk access. On a mismatch or on the first call, the
            // file's actual text is compared, and the file is written only if it differs.
            if (signature.equals(dbca$entityListSignature))
            {
                return;
            }

            if (file.exists())
            {
                String existing =
                        FileUtils.readFileToString(file);

                // The file already matches, e.g. after a restart with the same entities, so the
                // signature is cached and the write is skipped.
                if (content.equals(existing))
                {
                    dbca$entityListSignature =
                            signature;

                    return;
                }
            }

            // The signature is cached only after the write succeeds, so a failed write is retried
            // on the next call.
            FileUtils.writeStringToFile(
                    file,
                    content
            );

            dbca$entityListSignature =
                    signature;
        }
        catch (Throwable ignored)
        {
        }
    }
}
