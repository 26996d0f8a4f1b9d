/*
 * Draws a player's customizable hair on a DBC biped model by decoding a hair code string into as
 * many as 56 strands, each built from up to four stacked box segments. One shared instance builds
 * the segment boxes on the first renderHairsV2 call and reuses them after that. Each render call
 * pairs HairRenderInjector.beginHairRender and endHairRender around a GL matrix push and pop.
 * renderHairsV2 scales for model size and gender, then renderCustomHairFromCode parses each
 * 14-character strand record and adjusts its angles from timers read through reflection.
 * renderHairGroup then places the strand on its head face and draws its segments.
 */
package com.zendarel.dbcadditions.hair;

import RalveNor.JBRA.ModelBipedDBC;
import RalveNor.JBRA.RenderPlayerJBRA;
import RalveNor.JRMCore.JRMCoreH;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.util.MathHelper;

import org.lwjgl.opengl.GL11;

public class DBCAHairRenderer {

    /**
     * Strand count split by face as front 4, right 10, left 10, back 16 and top 16, matching the
     * boundaries in hairPos.
     */
    private static final int HAIR_GROUPS = 56;
    private static final int SEGMENTS_PER_HAIR = 4;

    /**
     * Grid cells for the ten right-side strands: rows of 4, 3, 2 and 1 cells going up in Y. The
     * left table below holds the same rows with Z mirrored.
     */
    private static final int[] hairRightPosZ = {3,2,1,0, 3,2,1, 3,2, 3};
    private static final int[] hairRightPosY = {0,0,0,0, 1,1,1, 2,2, 3};
    private static final int[] hairLeftPosZ = {0,1,2,3, 1,2,3, 2,3, 3};
    private static final int[] hairLeftPosY = {0,0,0,0, 1,1,1, 2,2, 3};
    /**
     * The back and top tables are 4x4 grids in row-major order, indexed by strand minus 24 and
     * strand minus 40.
     */
    private static final int[] hairBackPosX = {0,1,2,3, 0,1,2,3, 0,1,2,3, 0,1,2,3};
    private static final int[] hairBackPosY = {0,0,0,0, 1,1,1,1, 2,2,2,2, 3,3,3,3};
    private static final int[] hairTopPosX = {0,1,2,3, 0,1,2,3, 0,1,2,3, 0,1,2,3};
    private static final int[] hairTopPosZ = {0,0,0,0, 1,1,1,1, 2,2,2,2, 3,3,3,3};
    /**
     * Strand i belongs to face k when hairPos[k] <= i < hairPos[k+1], with faces in the order
     * front, right, left, back, top.
     */
    private static final int[] hairPos = {0, 4, 14, 24, 40, 56};

    /**
     * Indexed [strand][segment]; stays null until initializeHairModels runs.
     */
    private ModelRenderer[][] hairSegments = null;
    /**
     * Set once and never cleared, so later calls with a different model keep the boxes built
     * against the first model.
     */
    private boolean initialized = false;

    private static final DBCAHairRenderer INSTANCE = new DBCAHairRenderer();

    public static DBCAHairRenderer getInstance() {
        return INSTANCE;
    }

    private DBCAHairRenderer() {
    }

    /**
     * Segment j is a 1-wide, 1-thick box of height 2 + 0.5j, but the int casts in addBox truncate
     * this. Heights become 2, 2, 3 and 3 for j = 0 to 3 (for example, 2.5 becomes 2).
     */
    private void initializeHairModels(ModelBipedDBC model) {
        if (initialized) return;

        hairSegments = new ModelRenderer[HAIR_GROUPS][SEGMENTS_PER_HAIR];
        for (int i = 0; i < HAIR_GROUPS; i++) {
            for (int j = 0; j < SEGMENTS_PER_HAIR; j++) {
                ModelRenderer segment = new ModelRenderer(model, 0, 0);
                float w = 1.0f;
                float h = 2.0f + j * 0.5f;
                float t = 1.0f;
                // The -w/2 and -t/2 origin centres the box on X and Z so it hangs from its pivot.
                segment.func_78789_a(-w / 2, 0, -t / 2, (int) w, (int) h, (int) t);
                hairSegments[i][j] = segment;
            }
        }
        initialized = true;
    }

    /**
     * Unlike renderHairsV2, this path does not call initializeHairModels.
     */
    public void renderHairs(float partialTicks, String hairCode, ModelBipedDBC model,
                           AbstractClientPlayer player, String colorCode) {
        HairRenderInjector.beginHairRender(colorCode);

        // With the fallbacks f = 1 and g = 1 the scale is 1 and the translation 0. With f = 2 and
        // g = 2, X and Z scale by 0.5 * 0.7 = 0.35, Y scales by 0.5, and the model is lifted by
        // 1.5.
        float f = getModelScale(model);
        int g = getGender(model);

        GL11.glPushMatrix();
        GL11.glScalef(1.0f / f * (g <= 1 ? 1.0f : 0.7f), 1.0f / f,
                      1.0f / f * (g <= 1 ? 1.0f : 0.7f));
        GL11.glTranslatef(0.0f, (f - 1.0f) * 1.5f, 0.0f);

        applyHeadTransform(model);

        // Each check is an independent substring test, so several can match one code. For example,
        // a code containing FACENOSE also satisfies the N test below.
        if (hairCode.contains("SJT1")) {
            renderSaiyanTailType1(partialTicks, model);
        }
        if (hairCode.contains("SJT2")) {
            renderSaiyanTailType2(partialTicks, model);
        }
        if (hairCode.contains("FR")) {
            renderFriezaRace(partialTicks, model, hairCode);
        }
        if (hairCode.contains("OOZARU")) {
            renderOozaru(partialTicks, model);
        }
        if (hairCode.contains("N")) {
            renderNamekian(partialTicks, model);
        }
        if (hairCode.contains("SJE")) {
            renderSaiyanEars(partialTicks, model);
        }
        if (hairCode.contains("FACENOSE")) {
            renderFaceNose(partialTicks, model);
        }
        if (hairCode.contains("FACEMOUTH")) {
            renderFaceMouth(partialTicks, model);
        }
        if (hairCode.contains("EYEBROW")) {
            renderEyebrow(partialTicks, model);
        }
        if (hairCode.contains("EYEBASE")) {
            renderEyeBase(partialTicks, model);
        }
        if (hairCode.contains("EYELEFT")) {
            renderEyeLeft(partialTicks, model);
        }
        if (hairCode.contains("EYERIGHT")) {
            renderEyeRight(partialTicks, model);
        }

        // Runs for every code, after all the feature checks.
        renderStandardHairTypes(partialTicks, model, hairCode);

        // The pop and endHairRender must stay paired with the push and beginHairRender above, or
        // GL matrix and colour state leaks into later rendering.
        GL11.glPopMatrix();
        HairRenderInjector.endHairRender();
    }

    public void renderHairsV2(float partialTicks, String hairCode, float hairLength, int state, int rg,
                              int playerIndex, int race, RenderPlayerJBRA renderer, ModelBipedDBC model,
                              AbstractClientPlayer player, String colorCode) {
        // Returns before beginHairRender, so a short or null code leaves no begin/end pair open.
        if (hairCode == null || hairCode.length() < 10) {
            return;
        }

        initializeHairModels(model);
        HairRenderInjector.beginHairRender(colorCode);

        float f = getModelScale(model);
        int g = getGender(model);

        GL11.glPushMatrix();
        // Scales halfway between 1 and 1/f. For f = 2, the factor is 0.5 + 0.25 = 0.75, and gender
        // values above 1 multiply X and Z by a further 0.85.
        GL11.glScalef((0.5f + 0.5f / f) * (g <= 1 ? 1.0f : 0.85f),
                      0.5f + 0.5f / f,
                      (0.5f + 0.5f / f) * (g <= 1 ? 1.0f : 0.85f));
        // For f = 2 the lift is (1 / 2) * 2 = 1.0. At f = 1 it is 0.
        GL11.glTranslatef(0.0f, (f - 1.0f) / f * 2.0f, 0.0f);

        // A playerIndex inside the JRMCoreH.plyrs range picks that stored name. Otherwise the name
        // comes from the player object, and it is used as the key for the renderer timer lookups.
        String playerNameStr = (playerIndex >= 0 && playerIndex < JRMCoreH.plyrs.length) ? JRMCoreH.plyrs[playerIndex] : player.func_70005_c_();

        renderCustomHairFromCode(partialTicks, hairCode, state, rg, playerNameStr, renderer, model);

        GL11.glPopMatrix();
        HairRenderInjector.endHairRender();
    }

    private void renderCustomHairFromCode(float partialTicks, String s, int state, int rg,
                                          String playerName, RenderPlayerJBRA renderer, ModelBipedDBC model) {
        // The four timers and rot3 are read once per call and shared by every strand in the loop.
        int stateChange = getStateChange(renderer, playerName);
        int state2Change = getState2Change(renderer, playerName);
        int bendTime = getBendTime(renderer, playerName);
        int auraTime = getAuraTime(renderer, playerName);
        float rot3 = getRotation3(model);

        // Strand i occupies characters i*14 to i*14+13: length, x, y, z, bend and type as
        // two-digit fields, with characters 10 to 11 never read. A 40-character code yields two
        // strands, because at i = 2 the test 40 < 40 fails.
        for (int i = 0; i < HAIR_GROUPS && (i * 14 + 12 < s.length()); i++) {
            int length = parseHairValue(s, i * 14, 2);
            // Unparsable or missing length fields also parse as 0, so those strands are skipped.
            if (length == 0) continue;

            int xVal = parseHairValue(s, i * 14 + 2, 2);
            int yVal = parseHairValue(s, i * 14 + 4, 2);
            int zVal = parseHairValue(s, i * 14 + 6, 2);
            int bend = parseHairValue(s, i * 14 + 8, 2);
            int type = parseHairValue(s, i * 14 + 12, 2);

            // Each angle is clamped to 18..82, centred on 50 and scaled by 0.1, giving -3.2..3.2
            // radians. For example, 70 gives 2.0, and 5 is clamped to 18 and gives -3.2.
            float x = (Math.min(Math.max(xVal, 18), 82) - 50) * 0.1f;
            float y = (Math.min(Math.max(yVal, 18), 82) - 50) * 0.1f;
            float z = (Math.min(Math.max(zVal, 18), 82) - 50) * 0.1f;
            float b = (Math.min(Math.max(bend, 18), 82) - 50) * 0.1f;
            // Type 50 gives (32 * 1.62) = 51.84, truncated to 51, so stat = 0.51. Types below 18
            // give a negative stat.
            int ty = (int) ((type - 18) * 1.62f);
            float stat = ty * 0.01f;

            boolean hpFront = i >= hairPos[0] && i < hairPos[1];
            boolean hpTop = i >= hairPos[4] && i < hairPos[5];
            boolean hpRight = i >= hairPos[1] && i < hairPos[2];
            boolean hpLeft = i >= hairPos[2] && i < hairPos[3];
            boolean hpBack = i >= hairPos[3] && i < hairPos[4];

            // Order matters here: z is computed from the already-updated x, and b from the updated
            // z.
            if (stateChange > 0 && length > 0) {
                x = applySSJAnimationX(x, y, z, hpBack, stateChange, stat, length);
                z = applySSJAnimationZ(x, y, z, hpBack, stateChange, stat);
                b = applySSJAnimationB(x, y, z, hpBack, stateChange, stat, b);
            }

            if (state2Change > 0) {
                // Any stat above 0.02 is pinned to 0.6 for this whole adjustment.
                stat = (stat > 0.02f) ? 0.6f : stat;
                if (y > -1.0f && y < 1.0f && x > -1.0f && x < 1.0f && hpFront) {
                    x = Math.min(0.2f, x + state2Change * stat * 0.01f);
                    x = Math.max(-0.2f, x);
                    z = Math.min(2.8f, z + state2Change * (z < 0 ? -0.02f : 0.02f));
                    z = Math.max(-2.8f, z);
                }
                // Length grows by a tenth of the timer, truncated, so state2Change = 100 adds 10.
                // This can push a strand past the 33 and 66 thresholds that reveal more segments.
                length = (int) (length + state2Change * 0.1f);
                // b only changes if the nudge would cross zero. It then flips to +0.2 or -0.2;
                // otherwise it keeps its old value.
                if (b < 0) {
                    b = (b + state2Change * 0.0005f) >= 0 ? 0.2f : b;
                }
                if (b > 0) {
                    b = (b + state2Change * -0.0005f) <= 0 ? -0.2f : b;
                }
            }

            // Each bend tick pulls b 0.005 toward zero and pushes z 0.0025 away from zero. For
            // example, bendTime = 20 turns b = 1.0 into 0.9. b is not clamped and can pass zero.
            if (bendTime > 0) {
                b += bendTime * ((b > 0) ? -0.005f : 0.005f);
                z = Math.min(3.2f, z + bendTime * ((z < 0) ? -0.0025f : 0.0025f));
                z = Math.max(-3.2f, z);
            }

            // Applied on top of the bend adjustment, so both timers add up.
            if (auraTime > 0) {
                b += auraTime * ((b > 0) ? -0.005f : 0.005f);
                z = Math.min(3.2f, z + auraTime * ((z < 0) ? -0.0025f : 0.0025f));
                z = Math.max(-3.2f, z);
            }

            // tincs1 to tincs3 are the filled fractions of lengths 0..33, 33..66 and 66..99.
            // Length 50 gives 1.0, 17/33 ≈ 0.515 and 0. At exactly 33, tincs2 comes out as 1.0,
            // but segment 2 stays hidden because it needs length > 33.
            float tincs1 = Math.min(length / 33.0f, 1.0f);
            float tincs2 = (length > 33 && length < 66) ? (length - 33.0f) / 33.0f :
                          ((length < 33) ? 0.0f : 1.0f);
            float tincs3 = (length > 66) ? (length - 66.0f) / 33.0f : 0.0f;

            renderHairGroup(partialTicks, i, x, y, z, b, length, hpTop, hpRight, hpLeft,
                           hpBack, hpFront, tincs1, tincs2, tincs3, rot3, model);
        }
    }

    private void renderHairGroup(float partialTicks, int i, float x, float y, float z, float b,
                                 int length, boolean hpTop, boolean hpRight, boolean hpLeft,
                                 boolean hpBack, boolean hpFront, float tincs1, float tincs2,
                                 float tincs3, float rot3, ModelBipedDBC model) {
        GL11.glPushMatrix();

        // Strands follow the head's yaw and pitch; this is the only head transform on the
        // renderHairsV2 path.
        applyHeadTransform(model);

        float posX = calculateHairPosX(i, hpRight, hpLeft, hpBack, hpTop);
        float posY = calculateHairPosY(i, hpRight, hpLeft, hpBack, hpTop);
        float posZ = calculateHairPosZ(i, hpRight, hpLeft, hpBack, hpTop);

        // The face offset is multiplied by partialTicks, so the strand's distance from the origin
        // varies with the partial-tick value passed in.
        GL11.glTranslatef(posX * partialTicks, posY * partialTicks, posZ * partialTicks);

        // Radians are converted to degrees and applied in X, Y, Z order, each rotating in the
        // frame left by the previous one.
        GL11.glRotatef(x * 57.295776f, 1.0f, 0.0f, 0.0f);
        GL11.glRotatef(y * 57.295776f, 0.0f, 1.0f, 0.0f);
        GL11.glRotatef(z * 57.295776f, 0.0f, 0.0f, 1.0f);

        float[] segScales = {1.1f, 1.0f, 0.9f, 0.8f};
        // Segment 0 is always drawn. Segments 1, 2 and 3 appear once length exceeds 0, 33 and 66.
        boolean[] segVisible = {true, length > 0, length > 33, length > 66};
        float[] segLengths = {1.0f, tincs1, tincs2, tincs3};

        for (int j = 0; j < SEGMENTS_PER_HAIR; j++) {
            if (!segVisible[j]) continue;

            GL11.glPushMatrix();

            // Each segment starts 1.5 units further along Y than the previous one. This offset is
            // also scaled by partialTicks.
            float segOffset = j * 1.5f;
            GL11.glTranslatef(0.0f, segOffset * partialTicks, 0.0f);

            // For length 50, segment 2 scales by 0.9 * 0.515 ≈ 0.46, and segment 3 by 0,
            // collapsing it.
            float scale = segScales[j] * segLengths[j];
            GL11.glScalef(scale, scale, scale);

            float sinRot = MathHelper.func_76126_a(rot3 * 0.02f) * 0.1f;
            float cosRot = MathHelper.func_76134_b(rot3 * 0.02f) * 0.1f;
            float cosFastRot = MathHelper.func_76134_b(rot3 * 0.14f) * 0.1f;

            // Front and back strands bend about X. Right, left and top strands bend about Z, with
            // the sign chosen below.
            if (!hpTop && !hpRight && !hpLeft) {
                GL11.glRotatef(b * 0.3f * 57.295776f, 1.0f, 0.0f, 0.0f);
            } else {
                // right side bends one way, left and top the other
                float min = hpRight ? 1.0f : -1.0f;
                GL11.glRotatef(min * b * 0.3f * 57.295776f, 0.0f, 0.0f, 1.0f);
            }

            // Maps the strand to one of five colour groups so the injector can set that face's
            // colour before the segment draws.
            int group = getHairGroupForFace(i);
            HairRenderInjector.applyColorForGroup(group);

            if (hairSegments != null && hairSegments[i] != null && hairSegments[i][j] != null) {
                hairSegments[i][j].func_78785_a(partialTicks);
            }

            GL11.glPopMatrix();
        }

        GL11.glPopMatrix();
    }

    /**
     * Front strands sit at X = -2.999, -0.999, 1.001 and 3.001. The right and left sides sit at -7
     * and 7, and the back and top grid columns at 0, 2, 4 and 6. Indices of 56 and above fall
     * through to -1.
     */
    private float calculateHairPosX(int i, boolean hpRight, boolean hpLeft, boolean hpBack, boolean hpTop) {
        if (i < 4) {
            return -2.999f + i * 2;
        } else if (i >= 4 && i < 14) {
            return -7.0f;
        } else if (i >= 14 && i < 24) {
            return 7.0f;
        } else if (i >= 24 && i < 40) {
            return hairBackPosX[i - 24] * 2;
        } else if (i >= 40 && i < 56) {
            return hairTopPosX[i - 40] * 2;
        }
        return -1.0f;
    }

    /**
     * Side and back rows give Y = -7, -5, -3 and -1. The top sits at -7.5, and front strands fall
     * through to -7.
     */
    private float calculateHairPosY(int i, boolean hpRight, boolean hpLeft, boolean hpBack, boolean hpTop) {
        if (i >= 4 && i < 14) {
            return -7.0f + hairRightPosY[i - 4] * 2;
        } else if (i >= 14 && i < 24) {
            return -7.0f + hairLeftPosY[i - 14] * 2;
        } else if (i >= 24 && i < 40) {
            return -7.0f + hairBackPosY[i - 24] * 2;
        } else if (i >= 40) {
            return -7.5f;
        }
        return -7.0f;
    }

    /**
     * Side grid cells map Z 0..3 to -2.999..3.001, and the top uses +0.9 instead of +1. The back
     * is a flat plane at Z = 8, and front strands fall through to 0.
     */
    private float calculateHairPosZ(int i, boolean hpRight, boolean hpLeft, boolean hpBack, boolean hpTop) {
        if (i >= 4 && i < 14) {
            return -3.999f + hairRightPosZ[i - 4] * 2 + 1.0f;
        } else if (i >= 14 && i < 24) {
            return -3.999f + hairLeftPosZ[i - 14] * 2 + 1.0f;
        } else if (i >= 24 && i < 40) {
            return 8.0f;
        } else if (i >= 40 && i < 56) {
            return -3.999f + hairTopPosZ[i - 40] * 2 + 0.9f;
        }
        return 0.0f;
    }

    /**
     * Uses the same boundaries as hairPos; every index of 40 or more maps to group 4.
     */
    private int getHairGroupForFace(int face) {
        if (face < 4) return 0;
        if (face < 14) return 1;
        if (face < 24) return 2;
        if (face < 40) return 3;
        return 4;
    }

    /**
     * Pushes x away from zero. Back strands near the centre in y and z also scale the step by
     * length * 0.01 and clamp to ±3; other strands with y near the centre clamp to ±2.8. For
     * example, x = 1, stateChange = 100, stat = 0.5 on a side strand gives 1.5.
     */
    private float applySSJAnimationX(float x, float y, float z, boolean hpBack, int stateChange,
                                     float stat, int length) {
        if (y > -1.0f && y < 1.0f && z > -1.0f && z < 1.0f && hpBack) {
            float newX = x + stateChange * stat * (x < 0 ? -0.01f : 0.01f) * (length * 0.01f);
            return Math.max(-3.0f, Math.min(3.0f, newX));
        } else if (y > -1.0f && y < 1.0f) {
            float newX = x + stateChange * stat * (x < 0 ? -0.01f : 0.01f);
            return Math.max(-2.8f, Math.min(2.8f, newX));
        }
        return x;
    }

    /**
     * Only non-back strands near the centre in x and y have z pushed outward, clamped to ±3.2.
     */
    private float applySSJAnimationZ(float x, float y, float z, boolean hpBack, int stateChange,
                                     float stat) {
        if (y > -1.0f && y < 1.0f && x > -1.0f && x < 1.0f && !hpBack) {
            return Math.max(-3.2f, Math.min(3.2f, z + stateChange * stat * (z < 0 ? -0.01f : 0.01f)));
        }
        return z;
    }

    /**
     * b is pulled against the sign of z and stops at -0.2 or 0.2. When z is exactly 0, b is left
     * unchanged.
     */
    private float applySSJAnimationB(float x, float y, float z, boolean hpBack, int stateChange,
                                     float stat, float b) {
        if (z > 0) {
            return Math.max(-0.2f, b + stateChange * stat * -0.02f);
        } else if (z < 0) {
            return Math.min(0.2f, b + stateChange * stat * 0.02f);
        }
        return b;
    }

    /**
     * Reads a static field, hence get(null). Any failure, including a non-numeric value, yields 1,
     * which makes the scale and translation neutral.
     */
    private float getModelScale(ModelBipedDBC model) {
        try {
            return ((Number) ModelBipedDBC.class.getField("f").get(null)).floatValue();
        } catch (Exception e) {
            return 1.0f;
        }
    }

    /**
     * The fallback of 1 selects the unnarrowed width in both render paths.
     */
    private int getGender(ModelBipedDBC model) {
        try {
            return ((Number) ModelBipedDBC.class.getField("g").get(null)).intValue();
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Reads an instance field of the given model. It falls back to 0.
     */
    private float getRotation3(ModelBipedDBC model) {
        try {
            return ((Number) ModelBipedDBC.class.getField("rot3").get(model)).floatValue();
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Applies yaw before pitch. A null head or any exception skips the rotation silently.
     */
    private void applyHeadTransform(ModelBipedDBC model) {
        try {
            ModelRenderer head = model.field_78116_c;
            if (head != null) {
                GL11.glRotatef(head.field_78796_g * 57.295776f, 0.0f, 1.0f, 0.0f);
                GL11.glRotatef(head.field_78795_f * 57.295776f, 1.0f, 0.0f, 0.0f);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks the method up by name on every call. Any failure returns 0, which switches off that
     * adjustment in renderCustomHairFromCode.
     */
    private int getStateChange(RenderPlayerJBRA renderer, String playerName) {
        try {
            return ((Number) RenderPlayerJBRA.class.getMethod("getStateChange", String.class).invoke(renderer, playerName)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private int getState2Change(RenderPlayerJBRA renderer, String playerName) {
        try {
            return ((Number) RenderPlayerJBRA.class.getMethod("getState2Change", String.class).invoke(renderer, playerName)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The reflected method names here use a lowercase t, as in getBendtime and getAuratime.
     */
    private int getBendTime(RenderPlayerJBRA renderer, String playerName) {
        try {
            return ((Number) RenderPlayerJBRA.class.getMethod("getBendtime", String.class).invoke(renderer, playerName)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private int getAuraTime(RenderPlayerJBRA renderer, String playerName) {
        try {
            return ((Number) RenderPlayerJBRA.class.getMethod("getAuratime", String.class).invoke(renderer, playerName)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private int getState(RenderPlayerJBRA renderer, String playerName) {
        try {
            return ((Number) RenderPlayerJBRA.class.getMethod("getState", String.class).invoke(renderer, playerName)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private int getAuraType(RenderPlayerJBRA renderer, String playerName) {
        try {
            return ((Number) RenderPlayerJBRA.class.getMethod("getAuratype", String.class).invoke(renderer, playerName)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private void renderSaiyanTailType1(float partialTicks, ModelBipedDBC model) {
    }

    private void renderSaiyanTailType2(float partialTicks, ModelBipedDBC model) {
    }

    private void renderFriezaRace(float partialTicks, ModelBipedDBC model, String hairCode) {
    }

    private void renderOozaru(float partialTicks, ModelBipedDBC model) {
    }

    private void renderNamekian(float partialTicks, ModelBipedDBC model) {
    }

    private void renderSaiyanEars(float partialTicks, ModelBipedDBC model) {
    }

    private void renderFaceNose(float partialTicks, ModelBipedDBC model) {
    }

    private void renderFaceMouth(float partialTicks, ModelBipedDBC model) {
    }

    private void renderEyebrow(float partialTicks, ModelBipedDBC model) {
    }

    private void renderEyeBase(float partialTicks, ModelBipedDBC model) {
    }

    private void renderEyeLeft(float partialTicks, ModelBipedDBC model) {
    }

    private void renderEyeRight(float partialTicks, ModelBipedDBC model) {
    }

    private void renderStandardHairTypes(float partialTicks, ModelBipedDBC model, String hairCode) {
    }

    /**
     * Returns 0 when the field runs past the end of the string or is not numeric, as with "7a". A
     * two-character field such as "-5" parses to -5.
     */
    private int parseHairValue(String s, int start, int length) {
        if (start + length > s.length()) {
            return 0;
        }
        try {
            return Integer.parseInt(s.substring(start, start + length));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
