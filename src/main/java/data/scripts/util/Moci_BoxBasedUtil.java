/*
 * Static helpers that build combat visuals on BoxUtil and GraphicsLib (sprite particles with one
 * or many instances, target-placed sprites, flares and ripple distortions) plus raw OpenGL
 * resources for custom shaders. Each add method configures a new entity, registers it with
 * CombatRenderingManager on a combat layer, and returns it so the caller can keep tuning it.
 * Instance lists from createBurstOutInstanceData feed addNebulaParticle, and addBasicInstanceData
 * adds to any SpriteEntity. The two GL methods need a current OpenGL context and hand their object
 * ids to the caller, who must delete them.
 */
package data.scripts.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.boxutil.base.api.InstanceDataAPI;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.FlareEntity;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.boxutil.util.TransformUtil;
import org.dark.shaders.distortion.DistortionShader;
import org.dark.shaders.distortion.RippleDistortion;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.util.vector.Vector2f;

/**
 * 基于 BoxUtil 的特效小工具：粒子、贴图、闪光、扭曲，以及自定义着色器共用的矩形 VAO 与 SDF 贴图。
 * 时间参数一律为秒。
 */
public class Moci_BoxBasedUtil {
    // 粒子贴图
    public static final String PARTICLE_CATEGORY = "fx";
    public static final String SMOOTH_PARTICLE_ID = "Moci_smooth_particle";
    public static final String NEBULA_PARTICLE_ID = "Moci_nebula_particle";

    /** 实体层：与原版层同序 */
    private static byte layerOf(CombatEngineLayers layer) {
        // The byte is just the enum's ordinal, so it follows the declaration order of
        // CombatEngineLayers.
        return (byte) layer.ordinal();
    }

    private static Color alphaMult(Color color, float mult) {
        // The multiplier is clamped to 0..1, so brightness can only dim: alpha 200 with mult 0.5
        // gives 100, and with mult 1.5 it stays 200; RGB is unchanged.
        int alpha = Math.round(color.getAlpha() * Math.max(0f, Math.min(1f, mult)));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /** 一个单实例贴图实体：位置与速度、尺寸与成长、计时都记在实例上 */
    private static SpriteEntity addSingleParticle(String spriteId, Vector2f loc, Vector2f vel, float size, float growth, Color color,
                                                  float fadeIn, float full, float fadeOut) {
        SpriteEntity entity = new SpriteEntity();
        entity.getMaterialData().setDiffuse(Global.getSettings().getSprite(PARTICLE_CATEGORY, spriteId));
        entity.getMaterialData().setColor(color);
        entity.setAdditiveBlend();
        entity.setBaseSizePerTiles(size, size);
        entity.setModelMatrix(TransformUtil.createModelMatrixVanilla(loc, 0f, null));
        // The global timer gets the same fadeIn/full/fadeOut as the single instance below, so
        // entity and instance share one timing.
        entity.setGlobalTimer(fadeIn, full, fadeOut);

        InstanceDataAPI data = new InstanceDataAPI();
        if (vel != null) data.velocity.set(vel);
        data.size = size;
        data.growth = growth;
        data.color = color;
        data.fadeIn = fadeIn;
        data.full = full;
        data.fadeOut = fadeOut;
        entity.getInstanceData().add(data);

        CombatRenderingManager.addEntity(layerOf(CombatEngineLayers.ABOVE_PARTICLES_LOWER), entity);
        return entity;
    }

    /**
     * 平滑粒子，参数同原版 addSmoothParticle：亮度乘到透明度上，整段时间内淡出。
     */
    public static SpriteEntity addSmoothParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
        // There is no fade-in and no full phase, so the whole duration is fade-out; growth 0 keeps
        // the size constant.
        return addSingleParticle(SMOOTH_PARTICLE_ID, loc, vel, size, 0f, alphaMult(color, brightness), 0f, 0f, duration);
    }

    /**
     * 星云式平滑粒子：尺寸在 duration 内从 size 长到 size * endSizeMult，
     * 前 rampUpFraction 淡入，其余淡出。
     */
    public static SpriteEntity addNebulaSmoothParticle(Vector2f loc, Vector2f vel, float size, float endSizeMult, float rampUpFraction,
                                                       float brightness, float duration, Color color) {
        // Growth is a per-second size increase that reaches size * endSizeMult exactly at
        // duration: size 20, endSizeMult 3 and duration 2 give 20 per second, so 20 + 20 * 2 = 60;
        // a zero or negative duration yields 0 instead of dividing by zero.
        float growth = duration > 0f ? size * (endSizeMult - 1f) / duration : 0f;
        float fadeIn = duration * rampUpFraction;
        // Duration 2 with rampUpFraction 0.25 gives 0.5 s fade-in and 1.5 s fade-out, with no full
        // phase.
        return addSingleParticle(NEBULA_PARTICLE_ID, loc, vel, size, growth, alphaMult(color, brightness), fadeIn, 0f, duration - fadeIn);
    }

    /**
     * 挂在目标身上的贴图实体，放在目标当前位置与朝向，计时结束后自动删除。
     * 尺寸、颜色与实例由调用者另外设定。
     */
    public static SpriteEntity addSpriteToTarget(SpriteAPI sprite, CombatEntityAPI target, float fadeIn, float full, float fadeOut, CombatEngineLayers layer) {
        SpriteEntity entity = new SpriteEntity();
        entity.getMaterialData().setDiffuse(sprite);
        // Location and facing are read once into the model matrix; nothing in this method moves
        // the sprite with the target afterward.
        entity.setModelMatrix(TransformUtil.createModelMatrixVanilla(target.getLocation(), target.getFacing(), null));
        entity.setGlobalTimer(fadeIn, full, fadeOut);
        CombatRenderingManager.addEntity(layerOf(layer), entity);
        return entity;
    }

    /**
     * 给实体加一个原点处的实例：自身计时、初始朝向与旋转速度，
     * 尺寸在整个计时内长到 sizeMult 倍。
     */
    public static InstanceDataAPI addBasicInstanceData(SpriteEntity entity, float fadeIn, float full, float fadeOut,
                                                       float facing, float turnRate, float sizeMult) {
        InstanceDataAPI data = new InstanceDataAPI();
        float total = fadeIn + full + fadeOut;
        data.facing = facing;
        data.turnRate = turnRate;
        data.size = 1f;
        // Size starts at 1, so growth is relative: sizeMult 2 over a total of 1 second gives
        // growth 1 per second and size 2 at the end; a zero total gives no growth.
        data.growth = total > 0f ? (sizeMult - 1f) / total : 0f;
        data.fadeIn = fadeIn;
        data.full = full;
        data.fadeOut = fadeOut;
        entity.getInstanceData().add(data);
        return data;
    }

    /**
     * 把「总时长 + 淡入占比」换成全局计时 {淡入, 淡出}，例如 (1, 0) 为 {0, 1}。
     */
    public static float[] rampToTimer(float duration, float rampUpFraction) {
        float fadeIn = duration * rampUpFraction;
        return new float[] {fadeIn, duration - fadeIn};
    }

    private static float rand(float[] range, float fallback) {
        // Null or empty returns the fallback, one element is a fixed value, and two or more pick
        // uniformly between the first two, ignoring the rest. The fallback is computed by the
        // caller even when it goes unused.
        if (range == null || range.length == 0) return fallback;
        if (range.length == 1) return range[0];
        return MathUtils.getRandomNumberInRange(range[0], range[1]);
    }

    /**
     * 向外爆开的一组实例，每个范围数组为 {最小, 最大}，null 取默认：
     * range 离中心的距离，arc 出现方向（默认全周），angle 自身朝向（默认随机），
     * speed 向外速度（默认不动），size 初始尺寸，sizeMult 计时结束时的尺寸倍率，
     * colors 中随机取色；计时为 fadeIn 淡入、fadeOut 淡出。
     */
    public static List<InstanceDataAPI> createBurstOutInstanceData(int count, float[] range, float[] arc, float[] angle, float[] speed,
                                                                   float[] size, float[] sizeMult, Color[] colors, float fadeIn, float fadeOut) {
        List<InstanceDataAPI> result = new ArrayList<>();
        // Instances get no full phase, so fadeIn + fadeOut is their whole lifetime and growth is
        // spread over it; a count of 0 or less returns an empty list.
        float total = fadeIn + fadeOut;
        for (int i = 0; i < count; i++) {
            InstanceDataAPI data = new InstanceDataAPI();
            // One direction drives both offset and velocity, so each instance starts on a ray from
            // the center and moves straight out along it.
            float direction = rand(arc, MathUtils.getRandomNumberInRange(0f, 360f));
            data.location.set(MathUtils.getPointOnCircumference(null, rand(range, 0f), direction));
            data.velocity.set(MathUtils.getPointOnCircumference(null, rand(speed, 0f), direction));
            data.facing = rand(angle, MathUtils.getRandomNumberInRange(0f, 360f));
            data.size = rand(size, 1f);
            // Growth scales with the instance's own drawn size: size 10, sizeMult 3 and total 2
            // give 10 per second, reaching 30 at the end.
            data.growth = total > 0f ? data.size * (rand(sizeMult, 1f) - 1f) / total : 0f;
            // Null or empty colors leave the instance color untouched; otherwise an index from 0
            // to length - 1 is drawn.
            if (colors != null && colors.length > 0) data.color = colors[MathUtils.getRandomNumberInRange(0, colors.length - 1)];
            data.fadeIn = fadeIn;
            data.fadeOut = fadeOut;
            result.add(data);
        }
        return result;
    }

    /**
     * 把一组实例放进一个星云贴图实体，在 loc 处绘制；实例尺寸乘 sizeMult，颜色再乘 color 与 alphaMult。
     */
    public static SpriteEntity addNebulaParticle(List<InstanceDataAPI> data, Vector2f loc, float sizeMult, float alphaMult,
                                                 float fadeIn, float fadeOut, Color color) {
        SpriteEntity entity = new SpriteEntity();
        entity.getMaterialData().setDiffuse(Global.getSettings().getSprite(PARTICLE_CATEGORY, NEBULA_PARTICLE_ID));
        // The alphaMult parameter is only a float variable; the call with parentheses still
        // resolves to the static method, which clamps it to 0..1.
        entity.getMaterialData().setColor(alphaMult(color, alphaMult));
        entity.setAdditiveBlend();
        entity.setBaseSizePerTiles(sizeMult, sizeMult);
        entity.setModelMatrix(TransformUtil.createModelMatrixVanilla(loc, 0f, null));
        // This global timer has no full phase and is separate from the fadeIn/fadeOut stored on
        // each instance.
        entity.setGlobalTimer(fadeIn, 0f, fadeOut);
        entity.getInstanceData().addAll(data);
        CombatRenderingManager.addEntity(layerOf(CombatEngineLayers.ABOVE_PARTICLES_LOWER), entity);
        return entity;
    }

    /**
     * 一次性波纹扭曲：强度为 size * intensityMult，持续 lifetime 秒（60 帧播完）；
     * 后三个为尺寸淡入、尺寸淡出、强度淡出的时间，0 表示不淡。
     */
    public static RippleDistortion addDistortion(Vector2f loc, float size, float intensityMult, float lifetime,
                                                 float fadeInSize, float fadeOutSize, float fadeOutIntensity) {
        RippleDistortion ripple = new RippleDistortion();
        ripple.setLocation(loc);
        ripple.setSize(size);
        // Intensity scales with size: size 100 and intensityMult 0.5 give 50.
        ripple.setIntensity(size * intensityMult);
        ripple.setLifetime(lifetime);
        // The frame rate makes 60 frames span the lifetime: lifetime 0.5 gives 120 frames per
        // second.
        ripple.setFrameRate(60f / lifetime);
        ripple.setCurrentFrame(0);
        // Each fade starts only for a positive time, so 0 or a negative value skips it.
        if (fadeInSize > 0f) ripple.fadeInSize(fadeInSize);
        if (fadeOutSize > 0f) ripple.fadeOutSize(fadeOutSize);
        if (fadeOutIntensity > 0f) ripple.fadeOutIntensity(fadeOutIntensity);
        ripple.flip(true);
        DistortionShader.addDistortion(ripple);
        return ripple;
    }

    /**
     * 锐利闪光：位置、角度、宽高、外缘色与核心色，按 fadeIn/full/fadeOut 计时后自动删除；
     * alpha 为整体透明度，discRatio 为核心光盘占宽度的比例。
     */
    public static FlareEntity addSharpFlare(Vector2f loc, float angle, float width, float height, Color fringeColor, Color coreColor,
                                            float fadeIn, float full, float fadeOut, float alpha, float discRatio) {
        FlareEntity flare = new FlareEntity();
        flare.setLocation(loc);
        flare.setAngle(angle);
        flare.setSize(width, height);
        flare.setFringeColor(fringeColor);
        flare.setCoreColor(coreColor);
        flare.setAlpha(alpha);
        flare.setDiscRatio(discRatio);
        flare.setAdditiveBlend();
        flare.setGlobalTimer(fadeIn, full, fadeOut);
        CombatRenderingManager.addEntity(layerOf(CombatEngineLayers.ABOVE_PARTICLES), flare);
        return flare;
    }

    /**
     * 通用矩形：中心在原点、边长 1 的四个顶点（位置 xy + uv），按 TRIANGLE_STRIP 排列。
     * 返回 {vaoId, vboId}，由调用者在 cleanup 时删除。
     */
    public static int[] createUniversalRectVAO() {
        // Each vertex is x, y, u, v; the order lower-left, lower-right, upper-left, upper-right
        // lets a four-vertex TRIANGLE_STRIP cover the square with two triangles and map uv 0..1
        // across it.
        float[] vertices = {
                -0.5f, -0.5f, 0f, 0f,
                0.5f, -0.5f, 1f, 0f,
                -0.5f, 0.5f, 0f, 1f,
                0.5f, 0.5f, 1f, 1f,
        };
        // LWJGL needs a direct buffer in native byte order, at 4 bytes per float; flip rewinds it
        // so glBufferData uploads all 16 floats.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices).flip();

        int vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);
        int vbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        // 0: 位置，1: uv
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 16, 0);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, 16, 8);
        GL20.glEnableVertexAttribArray(1);
        // The VAO is unbound first; the attribute pointers already recorded the VBO, so unbinding
        // GL_ARRAY_BUFFER afterward leaves the VAO intact.
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        return new int[] {vao, vbo};
    }

    /**
     * 由贴图生成有向距离场贴图，四周各留 stroke 像素给外发光。
     * 形状取贴图矩形：内部为 255，外部随离边距离线性降到 stroke 处的 0。
     * 返回 {textureId, width, height}。
     */
    public static int[] genSDF(SpriteAPI sprite, byte stroke) {
        // A negative stroke counts as 0, and as a byte it caps the padding at 127 pixels; sprite
        // size is rounded and kept at least 1.
        int pad = Math.max(0, stroke);
        int spriteWidth = Math.max(1, Math.round(sprite.getWidth()));
        int spriteHeight = Math.max(1, Math.round(sprite.getHeight()));
        int width = spriteWidth + pad * 2;
        int height = spriteHeight + pad * 2;

        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // dx and dy are how far the pixel lies outside the sprite rectangle on each axis,
                // 0 inside it, so dist is the distance to the nearest rectangle point.
                float dx = Math.max(0f, Math.max(pad - x, x - (pad + spriteWidth - 1)));
                float dy = Math.max(0f, Math.max(pad - y, y - (pad + spriteHeight - 1)));
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // With stroke 4, a pixel 2 px outside gives 1 - 2/4 = 0.5, stored as 128; pixels
                // at or beyond stroke give 0. With no padding every pixel is inside, so all are
                // 255 and nothing divides by zero.
                float value = pad > 0 ? Math.max(0f, 1f - dist / pad) : (dist > 0f ? 0f : 1f);
                // 255 cast to byte is -1 in Java, but GL_UNSIGNED_BYTE reads it back as 255.
                pixels.put((byte) Math.round(value * 255f));
            }
        }
        pixels.flip();

        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_ALPHA, width, height, 0, GL11.GL_ALPHA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return new int[] {texture, width, height};
    }
}
