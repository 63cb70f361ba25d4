// Stand-in for Minecraft's PlayerEntityRenderer: draws a player's humanoid model, turned to its body's
// yaw and posed from the player, into the layer of the player skin.
package net.minecraft;

public class class_1007 extends class_897<class_742> {
    private static final class_2960 SKIN = new class_2960("minecraft", "textures/entity/player/wide/steve.png");
    private final class_572<class_742> model = new class_572<>();

    public class_1007(class_5617.class_5618 context) {
        super(context);
    }

    /** getModel */
    public class_572<class_742> method_4038() {
        return model;
    }

    @Override
    public void method_3936(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4215(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** render(player, yaw, tickDelta, matrices, vertexConsumers, light) */
    public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        float bodyYaw = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-bodyYaw));
        model.method_17087(player, 0.0F, 0.0F, player.field_6012 + tickDelta, class_3532.method_15393(player.method_5705(tickDelta) - bodyYaw),
                player.method_5695(tickDelta));
        model.method_2828(matrices, vertexConsumers.getBuffer(class_1921.method_23576(SKIN)), light, class_4608.field_21444, 1.0F, 1.0F, 1.0F,
                1.0F);
        matrices.method_22909();
    }
}
