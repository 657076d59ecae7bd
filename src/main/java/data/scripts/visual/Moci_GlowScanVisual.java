/*
 * Draws an additive glow above particles over a ship, using a signed-distance-field texture built
 * once from the ship sprite in the constructor. The caller-set scanLevel and scanWidth reach the
 * shader as scan-line uniforms. advance keeps the plugin on the ship, and once the ship dies it
 * fades aliveLevel from 1 to 0 at 3 per second, about a third of a second, and then expires the
 * plugin. init creates the shader and quad VAO, render hands the fields to renderGlow for the
 * actual GL work, and cleanup frees the VAO, VBO, program and SDF texture.
 */
package data.scripts.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;

import data.scripts.util.Moci_BoxBasedUtil;

import java.awt.Color;
import java.util.EnumSet;

import org.boxutil.base.BaseShaderData;
import org.boxutil.manager.ShaderCore;
import org.boxutil.units.builtin.shader.BUtil_ShaderProgram;
import org.boxutil.util.CommonUtil;
import org.boxutil.util.ShaderUtil;
import org.boxutil.util.TransformUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector2f;

public class Moci_GlowScanVisual extends BaseCombatLayeredRenderingPlugin {
    public static final String DATA_KEY = "Moci_GlowScanVisual";
    public static final Vector2f ZERO = new Vector2f();
    /**
     * Passed to genSDF as the stroke size and added to the render radius, so the glow around the
     * hull is not culled.
     */
    public static final byte SDF_STROKE = 96;

    private final ShipAPI ship;
    private final int sdf;
    private final float sdfWidth, sdfHeight;


    private boolean valid = true;
    private float aliveLevel = 1f;

    private final Color scanColor;
    private float scanLevel = 0f;
    private float scanWidth = 0.15f;

    private BaseShaderData program = null;
    private Matrix4f matrix = new Matrix4f();
    /**
     * Negative starting ids fail the > 0 and <= 0 checks, so before init neither renderGlow nor
     * cleanup touches GL objects.
     */
    private int vaoId = -99;
    private int vboId = -99;

    public Moci_GlowScanVisual(ShipAPI ship, Color scanColor) {
        // 基础设置
        this.ship = ship;
        this.scanColor = scanColor;

        // 创建sdf
        // The SDF is built once per visual from the ship sprite; index 0 is the texture id, 1 and
        // 2 its width and height.
        int[] sdfs = Moci_BoxBasedUtil.genSDF(ship.getSpriteAPI(), SDF_STROKE);
        sdf = sdfs[0];
        sdfWidth = sdfs[1];
        sdfHeight = sdfs[2];
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Not clamped; the value reaches the shader unchanged as the scanLine uniform.
     */
    public void setScanLevel(float scanLevel) {
        this.scanLevel = scanLevel;
    }

    public float getScanLevel() {
        return scanLevel;
    }

    public void setScanWidth(float scanWidth) {
        this.scanWidth = scanWidth;
    }

    public float getScanWidth() {
        return scanWidth;
    }

    @Override
    public float getRenderRadius() {
        // With a collision radius of 100, the cull radius is 100 + 96 = 196.
        return ship.getCollisionRadius() + SDF_STROKE;
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        // 激活渲染层: ABOVE_PARTICLES
        return EnumSet.of(CombatEngineLayers.ABOVE_PARTICLES);
    }

    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) {
            return;
        }

        // Position is still synced while the ship is dead, so the fading glow stays on the wreck.
        entity.getLocation().set(ship.getLocation());

        // Fades at 3 per second of unpaused time: starting from 1, aliveLevel hits 0 after about
        // 0.33 s, is clamped there, and the plugin expires.
        if (!ship.isAlive()) {
            // render multiplies the alpha by aliveLevel.
            aliveLevel -= amount * 3f;
            if (aliveLevel <= 0f) {
                aliveLevel = 0f;
                valid = false;
            }
            return;
        }
    }

    @Override
    public void init(CombatEntityAPI entity) {
        // Unlike the cape, there is no BoxUtil availability check or catch here, so an exception
        // from shader or VAO creation leaves init.
        super.init(entity);

        // 创建 Shader 程序
        int programId = ShaderUtil.createShaderVFFormPath(
                this.getClass().getName(),
                "data/shaders/Moci_glow_scan.vert",
                "data/shaders/Moci_glow_scan.frag"
        );

        // 提取 Uniform 和 BlockIndex，确保索引一致(后面直接使用索引数字，同时排除干扰)
        program = new BUtil_ShaderProgram(programId);
        // renderGlow relies on this order: 0 matrix, 1 size, 2 offset, 3 uv, 4 sampler, 5 colour,
        // 6 scan line, 7 scan width.
        program.location = new int[] {
                program.getUniformIndex("modelMatrix"), // 0: 4x4 model matrix
                program.getUniformIndex("size"), // 1: 绘制尺寸
                program.getUniformIndex("offset"), // 2: 绘制偏移
                program.getUniformIndex("uv"), // 3: uv映射
                program.getUniformIndex("tex"), // 4: 贴图
                program.getUniformIndex("scanColor"), // 5: 扫描颜色
                program.getUniformIndex("scanLine"), // 6: 扫描线
                program.getUniformIndex("scanWidth"), // 7: 扫描宽度
        };
        program.uboLocation = new int[] {
                program.getUBOIndex("BUtilGlobalData", ShaderCore.getMatrixUBOBinding()), // 4x4 projection-view matrix
        };

        // 创建 VAO 和 VBO
        int[] ids = Moci_BoxBasedUtil.createUniversalRectVAO();
        // ids[0] is the VAO and ids[1] the VBO, replacing the negative sentinels.
        vaoId = ids[0];
        vboId = ids[1];
    }

    @Override
    public void cleanup() {
        // 删除 VAO 和 VBO
        if (vaoId > 0) {
            // Ids are reset to 0 so the guards in renderGlow and here skip them afterwards.
            GL30.glDeleteVertexArrays(vaoId);
            vaoId = 0;
        }
        if (vboId > 0) {
            GL15.glDeleteBuffers(vboId);
            vboId = 0;
        }

        // 删除 Shader 程序(删除程序内的着色器)
        if (program != null) {
            program.delete();
            program = null;
        }

        // 删除生成的sdf贴图
        GL11.glDeleteTextures(sdf);
    }

    @Override
    public boolean isExpired() {
        return !valid;
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        // Combines viewport, ship and death-fade alpha; for example, 1 * 0.5 * 0.4 gives 0.2, and
        // any factor of 0 skips drawing.
        float alphaMult = viewport.getAlphaMult() * ship.getAlphaMult() * aliveLevel;
        if (alphaMult <= 0f) return;

        // 渲染 glowOverlay
        if (layer == CombatEngineLayers.ABOVE_PARTICLES) {
            // Draws the SDF texture with no offset, using the current scan fields.
            renderGlow(ship, sdf, sdfWidth, sdfHeight, scanLevel, scanWidth, 0f, 0f, scanColor, alphaMult);
        }
    }

    /**
     * Draws one quad with the given texture at the anchor's location and facing, blended
     * additively, using the program and VAO from init.
     */
    public void renderGlow(ShipAPI anchor, int textureId, float textureWidth, float textureHeight, float scanLine, float scanWidth, float offsetX, float offsetY, Color color, float alphaMult) {
        // Returns before any GL call when init has not produced resources or cleanup has released
        // them.
        if (program == null || vaoId <= 0 || vboId <= 0) return;

        float angle = anchor.getFacing();
        Vector2f location = anchor.getLocation();

        // 启用混合功能
        GL11.glEnable(GL11.GL_BLEND);
        // 加法混合
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

        // 绑定 VAO
        GL30.glBindVertexArray(vaoId);

        // 激活 Shader 程序
        program.active();

        // 上传数据到着色器
        TransformUtil.createModelMatrixVanilla(location, MathUtils.clampAngle(angle), matrix);
        // Rebuilds the reused matrix from the anchor's location and clamped facing each call.
        GL20.glUniformMatrix4(program.location[0], false, CommonUtil.createFloatBuffer(matrix));
        // The size uniform receives height before width, and the offset uniform receives y before
        // x.
        GL20.glUniform2f(program.location[1], textureHeight, textureWidth);
        GL20.glUniform2f(program.location[2], offsetY, offsetX);
        // The uv uniform is fixed at (1, 1) for every draw.
        GL20.glUniform2f(program.location[3], 1f, 1f);
        // 激活纹理单元并绑定GLSL中纹理引用
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, where textureId was just bound.
        GL20.glUniform1i(program.location[4], 0);
        // 设置扫描颜色与扫描线参数
        GL20.glUniform4f(program.location[5], color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, (color.getAlpha() / 255f) * alphaMult);
        // The scan line and width go to the shader unchanged, and the colour alpha above already
        // includes alphaMult.
        GL20.glUniform1f(program.location[6], scanLine);
        GL20.glUniform1f(program.location[7], scanWidth);

        // 绘制顶点
        GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

        // 卸载程序，恢复状态
        program.close();

        // 解绑 VAO
        GL30.glBindVertexArray(0);
    }
}
