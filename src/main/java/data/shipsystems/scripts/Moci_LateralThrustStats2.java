/*
 * Gives a ship a one-off sideways burst when the system reaches full effect, using the held
 * movement keys to choose the side. apply picks the angle once and registers a combat plugin that
 * thrusts for about half a second with raised max speed. The plugin then brakes until speed falls
 * to the unboosted max or two seconds pass, and finally removes itself and its modifiers. Its
 * modifier id differs from the first lateral thrust script's, so the two never remove each other's
 * speed or deceleration changes. thrustPluginCreated allows one plugin per activation.
 */
package data.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * 横向推进系统脚本 v2
 * 
 * 功能：
 * 1. 根据按下的舰船方向移动键来确定推进方向
 * 2. 支持单独的左/右侧向移动（使用舰船朝向的侧向作为推进方向）
 * 3. 没有侧向移动时根据转向确定推进方向，都没有时根据速度方向确定
 * 4. 提供启动时提升最大速度和启动后降低最大速度
 * 5. 启动时延长引擎火焰，关闭不可用但仍允许转向
 * 6. 制动延长引擎火焰，但制动结束则降低最大速度
 */
public class Moci_LateralThrustStats2 extends BaseShipSystemScript {
	
	public static class LateralThrustParams {
		// 横向推进参数
		public float thrustAccel = 3000f;        // 横向推进加速度
		public float thrustDuration = 0.5f;     // 推进持续时间
		public float thrustRateMult = 2.0f;    // 推进速率倍数
		
		// 速度管理参数
		public float maxSpeedBoost = 600f;     // 最大速度提升
		public float brakingDecelMult = 2.0f;  // 制动减速倍数
		public float brakingThreshold = 2.0f;   // 制动检测阈值
	}
	
	protected LateralThrustParams params = new LateralThrustParams();
	/**
	 * Set once the plugin exists and cleared at COOLDOWN or in unapply, since apply keeps running
	 * at effectLevel 1 during the active state.
	 */
	protected boolean thrustPluginCreated = false;
	
	public Moci_LateralThrustStats2() {
		params = new LateralThrustParams();
	}
	
	@Override
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		ShipAPI ship = null;
		if (stats.getEntity() instanceof ShipAPI) {
			ship = (ShipAPI) stats.getEntity();
			
			// 激活时创建横向推进插件
			if (effectLevel >= 1f && !thrustPluginCreated) {
				// 根据按下的移动键和转向确定推进方向
				float thrustAngle = determineThrustDirection(ship);
				
				// The chosen angle is fixed for the whole burst, even if the ship turns afterward.
				Global.getCombatEngine().addPlugin(createThrustPlugin(ship, thrustAngle));
				thrustPluginCreated = true;
			}
			
			// 制动结束时降低最大速度（在插件中处理）
			if (state == State.COOLDOWN && thrustPluginCreated) {
				// 制动结束，在插件中处理速度降低
				thrustPluginCreated = false;
			}
			
			return;
		}
	}
	
	/**
	 * 根据按下的移动键和转向确定推进方向
	 * 判定顺序：1. 侧向移动键 2. 原地转向键 3. 都没有时通过速度方向与ship facing的相对位置决定
	 * 使用舰船朝向的侧向方向作为推进角度
	 */
	protected float determineThrustDirection(ShipAPI ship) {
		// Keys held on both sides cancel out and fall through to the next check: for example,
		// holding both strafe keys moves on to the turn keys, and holding both turn keys moves on
		// to velocity.
		float shipFacing = ship.getFacing();
		
		// 1. 优先检查侧向移动键
		boolean strafeLeft = ship.getEngineController().isStrafingLeft();
		boolean strafeRight = ship.getEngineController().isStrafingRight();
		
		// 单独向左侧移：舰船朝向+90度
		if (strafeLeft && !strafeRight) {
			return shipFacing + 90f;
		}
		
		// 单独向右侧移：舰船朝向-90度
		if (strafeRight && !strafeLeft) {
			return shipFacing - 90f;
		}
		
		// 2. 检查原地转向键
		boolean turnLeft = ship.getEngineController().isTurningLeft();
		boolean turnRight = ship.getEngineController().isTurningRight();
		
		// 单独向左转：舰船朝向+90度
		if (turnLeft && !turnRight) {
			return shipFacing + 90f;
		}
		
		// 单独向右转：舰船朝向-90度
		if (turnRight && !turnLeft) {
			return shipFacing - 90f;
		}
		
		// 3. 都没有单独按下时，通过速度方向与ship facing的相对位置决定
		return determineThrustDirectionByVelocity(ship);
	}
	
	/**
	 * 通过速度方向与ship facing的相对位置决定推进方向
	 * 判定速度方向位于ship facing的左侧还是右侧，取左右中任意一侧均可
	 */
	protected float determineThrustDirectionByVelocity(ShipAPI ship) {
		Vector2f velocity = ship.getVelocity();
		float shipFacing = ship.getFacing();
		
		// 如果速度太小，使用默认方向（左侧推进）
		if (velocity.length() < 10f) {
			// Angles are counterclockwise degrees, so + 90 points to the ship's left.
			return shipFacing + 90f; // 默认左侧推进
		}
		
		// 计算速度方向角度
		float velocityAngle = (float) Math.toDegrees(Math.atan2(velocity.y, velocity.x));
		
		// 确定速度方向位于ship facing的左侧还是右侧
		float turnDir = Misc.getClosestTurnDirection(velocityAngle, shipFacing);
		
		// A negative result picks facing + 90, and any other result picks facing - 90, the same
		// rule the velocity fallback in the first lateral script uses.
		if (turnDir < 0f) {
			// 推进方向为舰船朝向+90度
			return shipFacing + 90f;
		} else {
			// 推进方向为舰船朝向-90度
			return shipFacing - 90f;
		}
	}
	
	protected EveryFrameCombatPlugin createThrustPlugin(ShipAPI ship, float thrustAngle) {
		return new BaseEveryFrameCombatPlugin() {
			float elapsed = 0f;
			float thrustTime = 0f;
			float brakingTime = 0f;
			// The phases run in order: thrusting, then braking, then done. Only done removes the
			// plugin.
			boolean thrusting = true;
			boolean braking = false;
			boolean done = false;
			
			@Override
			public void advance(float amount, List<InputEventAPI> events) {
				if (Global.getCombatEngine().isPaused()) return;
				
				elapsed += amount;
				String modId = "moci_lateral_thrust2";
				
				// 记录不含速度提升的最大速度（先移除速度提升）
				ship.getMutableStats().getMaxSpeed().unmodifyFlat(modId);
				// The bonus is removed before reading, so the base max speed excludes this
				// plugin's boost; thrusting re-adds it later in the frame.
				float maxSpeedWithoutBonus = ship.getMutableStats().getMaxSpeed().getModifiedValue();
				
				// 阶段1：横向推进
				if (thrusting) {
					// At rate 2, thrustTime reaches 1 after about 0.5 s of unpaused time.
					thrustTime += amount * params.thrustRateMult;
					
					// 计算推进强度（开始强，随时间衰减）
					float mag = (1f - thrustTime) * (1f - thrustTime);
					// Up to thrustTime 1 this equals 1 - thrustTime, for example 0.75 at
					// thrustTime 0.25.
					if (mag > 0) mag = (float) Math.sqrt(mag);
					
					// 应用横向推力
					Vector2f acc = Misc.getUnitVectorAtDegreeAngle(thrustAngle);
					acc.scale(params.thrustAccel * mag * amount);
					// Over the phase, 3000 × 0.25 adds about 750 speed units in the chosen
					// direction.
					Vector2f.add(ship.getVelocity(), acc, ship.getVelocity());
					
					// 激活时提升最大速度
					ship.getMutableStats().getMaxSpeed().modifyFlat(modId, params.maxSpeedBoost);
					
					// 如果当前速度超过基础最大速度，增加减速度以更快地降低速度
					float currentSpeed = ship.getVelocity().length();
					if (currentSpeed > maxSpeedWithoutBonus) {
						// 增加减速度，使过载速度能更快耗散
						float excessSpeed = currentSpeed - maxSpeedWithoutBonus;
						// Deceleration grows by the excess: for example, a 250 max and a 650 speed
						// add 400.
						ship.getMutableStats().getDeceleration().modifyFlat(modId, excessSpeed);
					}
					
					// 阻止加速命令，允许转向
					ship.blockCommandForOneFrame(ShipCommand.ACCELERATE);
					ship.blockCommandForOneFrame(ShipCommand.ACCELERATE_BACKWARDS);
					// DECELERATE is issued each frame, while forward and backward thrust stay
					// blocked and turning remains free.
					ship.giveCommand(ShipCommand.DECELERATE, null, 0);
					
					ship.getEngineController().extendFlame(this, 1f, 1f, 1f);
					
					// 检查推进是否完成
					if (thrustTime >= 1f) {
						thrusting = false;
						// Braking is set in the same frame, so the braking block also runs on this
						// frame.
						braking = true;
						// 移除激活时的速度提升
						ship.getMutableStats().getMaxSpeed().unmodify(modId);
					}
				}
				
				// 阶段2：制动
				if (braking) {
					brakingTime += amount;
					
					// 计算当前速度
					float currentSpeed = ship.getVelocity().length();
					
					// 如果速度超过原始最大速度，施加额外的减速
					if (currentSpeed > maxSpeedWithoutBonus) {
						// 增加减速度倍数，更快地将速度耗散到原始最大速度
						float excessSpeed = currentSpeed - maxSpeedWithoutBonus;
						// With the multiplier of 2, the same 400 excess adds 800 deceleration.
						ship.getMutableStats().getDeceleration().modifyFlat(modId, excessSpeed * params.brakingDecelMult);
					}
					
					// 制动时阻止加速命令，只允许减速
					ship.blockCommandForOneFrame(ShipCommand.ACCELERATE);
					ship.blockCommandForOneFrame(ShipCommand.ACCELERATE_BACKWARDS);
					ship.giveCommand(ShipCommand.DECELERATE, null, 0);
					
					ship.getEngineController().extendFlame(this, 0.5f, 0.5f, 0.5f);
					
					// 检查制动是否完成（时间到或速度回到正常）
					if (brakingTime >= params.brakingThreshold || ship.getVelocity().length() <= maxSpeedWithoutBonus) {
						// Braking ends after 2 s, or earlier once speed is at or below the
						// unboosted max.
						done = true;
					}
				}
				
				// 清理
				if (done) {
					// Both modifiers are removed by this plugin's id, undoing the boost and the
					// last deceleration value set.
					Global.getCombatEngine().removePlugin(this);
					// 确保移除速度提升
					ship.getMutableStats().getMaxSpeed().unmodify(modId);
					// 确保移除减速度提升
					ship.getMutableStats().getDeceleration().unmodify(modId);
				}
			}
		};
	}
	
	/**
	 * The running plugin is left alone; clearing the flag lets the next activation create a new
	 * plugin.
	 */
	public void unapply(MutableShipStatsAPI stats, String id) {
		// 系统关闭时重置标记，下次激活会再创建推进插件（apply 仅在系统空闲时也运行才收到 COOLDOWN）
		// 插件清理在插件内部处理
		thrustPluginCreated = false;
	}
	
	@Override
	public boolean isUsable(ShipSystemAPI system, ShipAPI ship) {
		// 关闭不可用，但允许转向（通过阻止加速命令来实现）
		if (ship.getEngineController().isFlamedOut() || ship.getEngineController().isFlamingOut()) {
			// A ship that is flamed out or flaming out cannot start the system.
			return false;
		}
		return super.isUsable(system, ship);
	}
	
}
