/*
 * Draws a textured cape quad that follows an anchor entity, below ships, using a BoxUtil shader.
 * init compiles the shader, records its uniform locations in a fixed order and builds the quad
 * VAO. If BoxUtil is unavailable or setup throws, the resource fields stay at null or 0 and render
 * draws nothing. advance keeps the plugin entity on the anchor and expires the plugin once the
 * anchor leaves play. Each render call turns the configurable fields into shader uniforms and
 * draws one four-vertex triangle strip, and cleanup frees the VAO, VBO and program.
 */
package data.scripts.visual;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import data.scripts.Moci_bounty_plugin;
import data.scripts.util.Moci_BoxBasedUtil;

import java.awt.Color;
import java.util.EnumSet;

import lombok.Getter;
import lombok.Setter;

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

/**
 * 披风视觉效果组件
 *
 * 使用 BoxUtil Shader 系统渲染程序化动画披风
 */
public class Moci_CapeVisual extends BaseCombatLayeredRenderingPlugin {
    // ========== 核心引用 ==========
    private final CombatEntityAPI anchor;
    private final SpriteAPI texture;

    // ========== 可配置属性 ==========
    @Getter @Setter private Color tintColor = Color.WHITE;
    @Getter @Setter private float length = 200f;           // 长度
    @Getter @Setter private float frontWidth = 100f;       // 前端宽度
    @Getter @Setter private float endWidth = 150f;         // 后端宽度
    @Getter @Setter private float foldCount = 5f;          // 折叠次数
    @Getter @Setter private float foldSpeed = 2f;          // 折叠速度
    @Getter @Setter private Vector2f offset = new Vector2f(0, 0);  // 相对锚点的偏移
    @Getter @Setter private float angleOffset = 180f;      // 角度偏移

    /**
     * Only setInertia writes this field after construction, so it stays within [0, 1]; render
     * passes it as uniform slot 5.
     */
    private float inertia = 0.5f; // 惯性强度 (范围 0-1)
    /**
     * 设置惯性强度
     * @param inertia 惯性值 (0=无惯性, 1=完全惯性)
     */
    public void setInertia(float inertia) {
        // Clamps out-of-range input rather than rejecting it: 1.7 is stored as 1 and -0.2 as 0.
        this.inertia = Math.max(0f, Math.min(1f, inertia));
    }

    /**
     * 获取惯性强度
     */
    public float getInertia() {
        return inertia;
    }

    @Getter @Setter private boolean valid = true;
    @Getter @Setter private float alphaMult = 1f;          // 透明度

    // ========== 渲染资源 ==========
    private BaseShaderData program = null;
    private Matrix4f matrix = new Matrix4f();
    private int vaoId = 0;
    private int vboId = 0;

    /**
     * 设置偏移
     * @param x 偏移 X 分量
     * @param y 偏移 Y 分量
     */
    public void setOffset(float x, float y) {
        // Assigns a fresh vector rather than mutating the current one, so a vector handed in
        // earlier through setOffset(Vector2f) is left unchanged.
        this.offset = new Vector2f(x, y);
    }

    // ========== 构造函数 ==========

    public Moci_CapeVisual(CombatEntityAPI anchor, SpriteAPI texture) {
        this.anchor = anchor;
        this.texture = texture;
    }

    // ========== 必须实现的接口 ==========

    /**
     * 获取渲染半径 (用于优化剔除)
     */
    @Override
    public float getRenderRadius() {
        // Doubles the largest dimension so the quad stays inside the cull radius at any rotation;
        // with the defaults, max(200, 100, 150) * 2 = 400.
        return Math.max(length, Math.max(frontWidth, endWidth)) * 2f;
    }

    /**
     * 激活渲染层
     * BELOW_SHIPS_LAYER - 船体下方
     */
    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);
    }

    /**
     * 每帧更新
     */
    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine.isPaused()) {
            return;
        }

        // Marking the visual invalid makes isExpired return true, so the engine drops this plugin
        // once the anchor is gone.
        if (!engine.isEntityInPlay(anchor)) {
            valid = false;
            return;
        }

        // 同步位置到锚点
        entity.getLocation().set(anchor.getLocation());
    }

    @Override
    public void init(CombatEntityAPI entity) {
        super.init(entity);
        // Runs once right after super.init has set entity, which advance dereferences, so the
        // plugin starts at the anchor's location; it returns early and moves nothing if the engine
        // is paused.
        advance(0f);

        // 检查 BoxUtil 是否可用
        if (!Moci_bounty_plugin.isBoxUtilAvailable()) {
            // Zeroed ids and a null program make render's resource guard skip every frame, so the
            // cape is simply not drawn.
            vaoId = 0;
            vboId = 0;
            program = null;
            return;
        }

        try {
            // 创建 Shader VF
            int programId = ShaderUtil.createShaderVFFormPath(
                    this.getClass().getName(),
                    "data/shaders/Moci_cape.vert",
                    "data/shaders/Moci_cape.frag"
            );

            // 配置 Shader 程序
            program = new BUtil_ShaderProgram(programId);
            // The array order fixes the indices render uses: 0 is the matrix, 1 the size, 2 the
            // time, 3 and 4 the fold values, 5 the inertia, 6 the sampler, 7 the tint and 8 the
            // width range.
            program.location = new int[] {
                    program.getUniformIndex("modelMatrix"),      // 0
                    program.getUniformIndex("size"),              // 1
                    program.getUniformIndex("time"),              // 2
                    program.getUniformIndex("foldCount"),         // 3
                    program.getUniformIndex("foldSpeed"),         // 4
                    program.getUniformIndex("inertia"),           // 5 惯性强度
                    program.getUniformIndex("tex"),               // 6
                    program.getUniformIndex("colorTint"),         // 7
                    program.getUniformIndex("widthRange")         // 8
            };
            // Attaches the shader's BUtilGlobalData block to ShaderCore's matrix UBO binding
            // point.
            program.uboLocation = new int[] {
                    program.getUBOIndex("BUtilGlobalData", ShaderCore.getMatrixUBOBinding())
            };

            // 创建 VAO
            int[] ids = Moci_BoxBasedUtil.createUniversalRectVAO();
            // Index 0 is the VAO and index 1 the VBO; render and cleanup both treat an id of 0 or
            // less as absent.
            vaoId = ids[0];
            vboId = ids[1];

        } catch (Exception e) {
            // Catching here keeps a shader or VAO failure from escaping init; the visual stays
            // registered but inert.
            Global.getLogger(this.getClass()).error("Failed to initialize cape shader", e);
            vaoId = 0;
            vboId = 0;
            program = null;
        }
    }

    @Override
    public void cleanup() {
        // Each id is zeroed after deletion, so a second cleanup call deletes nothing.
        if (vaoId > 0) {
            GL30.glDeleteVertexArrays(vaoId);
            vaoId = 0;
        }
        if (vboId > 0) {
            GL15.glDeleteBuffers(vboId);
            vboId = 0;
        }
        if (program != null) {
            program.delete();
            program = null;
        }
    }

    @Override
    public boolean isExpired() {
        return !valid;
    }

    /**
     * 渲染披风
     */
    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        // Checked every frame as well as in init, so nothing is drawn while BoxUtil is
        // unavailable.
        if (!Moci_bounty_plugin.isBoxUtilAvailable()) {
            return;
        }

        // 检查资源是否有效
        if (program == null || vaoId <= 0 || vboId <= 0) {
            return;
        }

        // 计算最终透明度
        float finalAlpha = viewport.getAlphaMult() * alphaMult;
        // Only a ShipAPI anchor adds its own alpha; for other entities, finalAlpha is the viewport
        // alpha times alphaMult.
        if (anchor instanceof ShipAPI) {
            ShipAPI ship = (ShipAPI) anchor;
            finalAlpha *= ship.getAlphaMult();
        }

        // Skips all GL state changes when the cape would be invisible.
        if (finalAlpha <= 0f) return;

        CombatEngineAPI engine = Global.getCombatEngine();

        // 计算实际角度和位置
        float angle = anchor.getFacing() + angleOffset;
        // angleOffset turns the quad itself (180 by default points it opposite the facing), while
        // the offset is treated as anchor-local and rotated by facing through its polar form. For
        // example, offset (0, 10) at facing 0 gives atan2 = 90 degrees and places the cape 10
        // units at 90 degrees from the anchor.
        Vector2f anchorLoc = anchor.getLocation();

        // 应用偏移
        Vector2f offsetLoc = MathUtils.getPointOnCircumference(
                anchorLoc,
                offset.length(),
                anchor.getFacing() + (float) Math.toDegrees(Math.atan2(offset.y, offset.x))
        );

        // 启用混合
        GL11.glEnable(GL11.GL_BLEND);
        // Standard alpha blending, so the cape is drawn over what lies beneath it, weighted by its
        // alpha.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // 绑定 VAO 和 Shader
        GL30.glBindVertexArray(vaoId);
        // The program has to be active before the glUniform calls below, because OpenGL applies
        // uniform uploads to the currently used program.
        program.active();

        // 创建模型矩阵
        TransformUtil.createModelMatrixVanilla(offsetLoc, MathUtils.clampAngle(angle), matrix);
        // The matrix field is reused each frame and overwritten by createModelMatrixVanilla.
        GL20.glUniformMatrix4(program.location[0], false, CommonUtil.createFloatBuffer(matrix));

        // 传递参数
        GL20.glUniform2f(program.location[1], length, Math.max(frontWidth, endWidth));
        // The size uniform above uses the larger width as the quad width. The time uniform comes
        // from the engine clock, so the shader's animation advances with combat time.
        GL20.glUniform1f(program.location[2], engine.getTotalElapsedTime(false));
        GL20.glUniform1f(program.location[3], foldCount);
        GL20.glUniform1f(program.location[4], foldSpeed);
        GL20.glUniform1f(program.location[5], inertia);  // 传递惯性强度

        // 绑定纹理
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getTextureId());
        // The sampler is pointed at unit 0, the unit made active just before the texture bind.
        GL20.glUniform1i(program.location[6], 0);

        // 颜色调制 (RGBA)
        GL20.glUniform4f(program.location[7],
                tintColor.getRed() / 255f,
                tintColor.getGreen() / 255f,
                tintColor.getBlue() / 255f,
                (tintColor.getAlpha() / 255f) * finalAlpha
        );

        // 宽度范围 (前端和后端)
        float maxWidth = Math.max(frontWidth, endWidth);
        // Each end's width is scaled against the larger one. With front 100 and end 150, maxWidth
        // is 150 and the uniforms are 0.667 and 1.0. If both widths are 0, the division is 0/0 and
        // both values are NaN.
        GL20.glUniform2f(program.location[8],
                frontWidth / maxWidth,   // 前端宽度 (归一化)
                endWidth / maxWidth        // 后端宽度 (归一化)
        );

        // 绘制
        GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

        // 清理
        program.close();
        // Unbinding leaves no cape VAO bound for rendering that follows.
        GL30.glBindVertexArray(0);
    }
}
