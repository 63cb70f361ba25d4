/*
 * Holds the shared logic for multi-cell casino machines: it loads per-kind box geometry from a
 * bundled JSON resource, rotates it by facing, and derives both the footprint cells and the
 * per-cell shapes from it. A full-size machine is an anchor block that owns a casino machine block
 * entity, plus part blocks whose block entities link back to that anchor and kind. Placement,
 * resizing, periodic repair and cleanup all go through ensureParts and removeVerifiedParts. These
 * re-check the anchor after each world write and only remove parts whose recorded link still
 * matches. Interaction on the anchor or a proven part resolves to the anchor's block entity, which
 * decides breaking and which menu opens.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoOwnerMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.OreHuntMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2746;
import net.minecraft.class_747;
import net.minecraft.class_7923;

public final class CasinoFurniture {
    /**
     * Boolean block-state property that selects between the compact single-cell form and the full
     * multi-cell footprint.
     */
    public static final class_2746 FULL_SIZE = class_2746.method_11825("full_size");

    private CasinoFurniture() {
    }

    /**
     * Per-kind geometry in block units: detailed collision fragments for each size, plus one
     * enclosing box per size that drives the outline shape and the footprint.
     */
    private record Geometry(List<class_238> compact,List<class_238> full,class_238 compactBounds,class_238 fullBounds){}
    private static final Map<String,Geometry> GEOMETRY=loadGeometry();
    /**
     * Cache key for built shapes; the relative cell and the collision flag are part of it because
     * each cell of a footprint gets its own clipped shape.
     */
    private record ShapeKey(String kind,class_2350 facing,boolean full,int x,int y,int z,boolean collision){}
    /**
     * Filled lazily by shape(); the concurrent map lets shape lookups run from more than one
     * thread without extra locking.
     */
    private static final Map<ShapeKey,class_265> SHAPES=new ConcurrentHashMap<>();

    /**
     * Runs once during class initialisation, so a missing resource, a missing kind entry or a bad
     * box makes the class fail to load instead of producing empty shapes.
     */
    private static Map<String,Geometry> loadGeometry(){
        try(InputStream stream=CasinoFurniture.class.getResourceAsStream("/assets/ore_casino/furniture_shapes.json")){
            if(stream==null)throw new IllegalStateException("Furniture geometry is missing");
            JsonObject root=JsonParser.parseReader(new InputStreamReader(stream,StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String,Geometry> result=new LinkedHashMap<>();
            // Only these five kinds are read; any other key in the JSON is ignored, and geometry()
            // rejects blocks whose kind is not among them.
            for(String key:List.of("slot_machine","blackjack_machine","roulette_machine","derby_machine","ore_hunt_machine")){
                JsonObject entry=root.getAsJsonObject(key);
                result.put(key,new Geometry(boxes(entry.getAsJsonArray("compact")),boxes(entry.getAsJsonArray("full")),box(entry.getAsJsonArray("compactBounds")),box(entry.getAsJsonArray("fullBounds"))));
            }
            // The returned map and every list built by boxes() are immutable copies, so the cached
            // geometry cannot change after loading.
            return Map.copyOf(result);
        }catch(Exception error){throw new IllegalStateException("Invalid furniture geometry",error);}
    }

    private static List<class_238> boxes(JsonArray values){
        List<class_238> result=new java.util.ArrayList<>();
        for(JsonElement value:values)result.add(box(value.getAsJsonArray()));
        return List.copyOf(result);
    }

    /**
     * Reads six numbers as minX, minY, minZ, maxX, maxY, maxZ in sixteenths of a block and returns
     * them as a box in block units.
     */
    private static class_238 box(JsonArray values){
        if(values.size()!=6)throw new IllegalArgumentException("Expected six furniture coordinates");
        double[]number=new double[6];
        // Each coordinate must stay within 0..2 blocks, so a fragment can reach at most one cell
        // beyond the anchor on each axis before rotation; for example 32 becomes 2.0, while 33 is
        // rejected.
        for(int i=0;i<6;i++){number[i]=values.get(i).getAsDouble()/16.0;if(!Double.isFinite(number[i])||number[i]<0||number[i]>2)throw new IllegalArgumentException("Furniture outside two cells");}
        // Zero-thickness or inverted boxes are rejected, which keeps the later cell and clipping
        // arithmetic meaningful; for example [0,0,0,32,16,16] yields the box (0,0,0)-(2,1,1).
        if(number[0]>=number[3]||number[1]>=number[4]||number[2]>=number[5])throw new IllegalArgumentException("Empty furniture fragment");
        return new class_238(number[0],number[1],number[2],number[3],number[4],number[5]);
    }

    public static boolean isMachine(class_2680 state){return state.method_26204() instanceof CasinoFurnitureBlock;}
    /**
     * The kind string is the path of the block's registry id, and it is the key used for geometry,
     * shape caching, part links and menu selection.
     */
    public static String kind(class_2680 state){return class_7923.field_41175.method_10221(state.method_26204()).method_12832();}

    private static Geometry geometry(class_2680 state){
        Geometry value=GEOMETRY.get(kind(state));
        if(value==null)throw new IllegalArgumentException("Not casino furniture");
        return value;
    }

    /**
     * Turns a box about the anchor cell's 0..1 frame on the horizontal axes only; Y is untouched.
     * The three listed facings mirror or swap X and Z, and every other facing keeps the JSON
     * layout as written.
     */
    private static class_238 rotate(class_238 box,class_2350 facing){
        return switch(facing){
            // Mirrors both X and Z: (0,0,0)-(2,1,1) becomes (-1,0,0)-(1,1,1), so the machine
            // extends into the cell on the other side of the anchor.
            case field_11035 -> new class_238(1-box.field_1320,box.field_1322,1-box.field_1324,1-box.field_1323,box.field_1325,1-box.field_1321);
            // Swaps X and Z with one of them mirrored, giving a quarter turn; the next case is the
            // opposite quarter turn.
            case field_11034 -> new class_238(1-box.field_1324,box.field_1322,box.field_1323,1-box.field_1321,box.field_1325,box.field_1320);
            case field_11039 -> new class_238(box.field_1321,box.field_1322,1-box.field_1320,box.field_1324,box.field_1325,1-box.field_1323);
            default -> box;
        };
    }

    /**
     * Compact machines and blocks that are not machines occupy only the anchor. A full machine
     * covers every cell touched by its rotated enclosing box, listed relative to the anchor.
     */
    public static List<class_2338> occupiedCells(class_2338 anchor,class_2680 state){
        if(!isMachine(state)||!state.method_11654(FULL_SIZE))return List.of(anchor.method_10062());
        class_238 bounds=rotate(geometry(state).fullBounds(),state.method_11654(CasinoFurnitureBlock.FACING));
        List<class_2338> result=new java.util.ArrayList<>();
        // The tiny epsilon makes a face lying exactly on a cell boundary count only for the cell
        // inside the box. For (-1,0,0)-(1,1,1), X runs from floor(-0.9999999) = -1 to
        // floor(0.9999999) = 0, giving two cells rather than three.
        for(int x=(int)Math.floor(bounds.field_1323+0.0000001);x<=(int)Math.floor(bounds.field_1320-0.0000001);x++)
            for(int y=(int)Math.floor(bounds.field_1322+0.0000001);y<=(int)Math.floor(bounds.field_1325-0.0000001);y++)
                for(int z=(int)Math.floor(bounds.field_1321+0.0000001);z<=(int)Math.floor(bounds.field_1324-0.0000001);z++)
                    result.add(anchor.method_10069(x,y,z));
        return List.copyOf(result);
    }

    /**
     * Returns an empty shape for blocks that are not machines; otherwise it builds once per kind,
     * facing, size, relative cell and mode, and serves the cached result afterwards.
     */
    public static class_265 shape(class_2680 state,class_2338 relativeCell,boolean collision){
        if(!isMachine(state))return class_259.method_1073();
        return SHAPES.computeIfAbsent(new ShapeKey(kind(state),state.method_11654(CasinoFurnitureBlock.FACING),state.method_11654(FULL_SIZE),relativeCell.method_10263(),relativeCell.method_10264(),relativeCell.method_10260(),collision),key->buildShape(state,relativeCell,collision));
    }

    private static class_265 buildShape(class_2680 state,class_2338 relativeCell,boolean collision){
        Geometry geometryData=geometry(state);
        boolean full=state.method_11654(FULL_SIZE);
        // Collision uses the detailed fragment list, while the outline uses only the single
        // enclosing box for the current size.
        List<class_238> fragments=collision?(full?geometryData.full():geometryData.compact()):List.of(full?geometryData.fullBounds():geometryData.compactBounds());
        class_2350 facing=state.method_11654(CasinoFurnitureBlock.FACING);
        class_265 result=class_259.method_1073();
        for(class_238 raw:fragments){
            // Shifting by the negative of the relative cell puts that cell at 0..1, so each block
            // in the footprint sees its own slice of the machine.
            class_238 moved=rotate(raw,facing).method_989(-relativeCell.method_10263(),-relativeCell.method_10264(),-relativeCell.method_10260());
            // Each fragment is clipped to the unit cell. For cell (-1,0,0), the fragment
            // (-1,0,0)-(1,1,1) shifts to (0,0,0)-(2,1,1) and clips to (0,0,0)-(1,1,1); fragments
            // that miss the cell end up empty and are skipped.
            double x0=Math.max(0,moved.field_1323),y0=Math.max(0,moved.field_1322),z0=Math.max(0,moved.field_1321),x1=Math.min(1,moved.field_1320),y1=Math.min(1,moved.field_1325),z1=Math.min(1,moved.field_1324);
            if(x1>x0&&y1>y0&&z1>z0)result=class_259.method_1084(result,class_259.method_1081(x0,y0,z0,x1,y1,z1));
        }
        return result.method_1097();
    }

    /**
     * A part counts only when the block is a part block, its block entity is a part entity with a
     * valid distance, and its link names exactly this anchor and kind.
     */
    private static boolean ownsPart(class_1922 level,class_2338 part,class_2338 anchor,String machineKind){
        return level.method_8320(part).method_26204() instanceof FurniturePartBlock&&level.method_8321(part) instanceof FurniturePartBlockEntity link&&link.validDistance()&&link.anchor().equals(anchor)&&link.machineKind().equals(machineKind);
    }

    /**
     * An anchor owns its block entity and nothing else. A part is business equipment only after it
     * proves, inside the current loaded anchor, that it belongs to exactly that anchor and kind.
     */
    public static CasinoMachineBlockEntity resolveMachine(class_1922 level,class_2338 pos){
        if(level.method_8321(pos) instanceof CasinoMachineBlockEntity machine)return machine;
        if(!(level.method_8321(pos) instanceof FurniturePartBlockEntity link)||!link.validDistance())return null;
        // When the level is a full world, an unloaded anchor resolves to nothing instead of
        // loading or reading a missing chunk.
        if(level instanceof class_1937 world&&!world.method_22340(link.anchor()))return null;
        var state=level.method_8320(link.anchor());
        // The anchor must currently be full size and of the kind recorded in the link; a part left
        // over from a compact or different machine resolves to null.
        if(!isMachine(state)||!state.method_11654(FULL_SIZE)||!kind(state).equals(link.machineKind()))return null;
        // The part must also lie inside the anchor's current footprint, so a stale part outside
        // the rotated bounds does not reach the machine.
        return occupiedCells(link.anchor(),state).contains(pos)&&level.method_8321(link.anchor()) instanceof CasinoMachineBlockEntity machine?machine:null;
    }

    /** A valid part defers the break decision to its owning machine. */
    public static boolean canPlayerBreak(class_1922 level,class_2338 pos,class_1657 player){
        // A part that does not resolve to a machine cannot be broken by any player through this
        // check; ordinary blocks always pass.
        CasinoMachineBlockEntity machine=resolveMachine(level,pos);return machine!=null?machine.canBreak(player):!(level.method_8320(pos).method_26204() instanceof FurniturePartBlock);
    }

    /**
     * Checks the world only, with no player: each footprint cell must pass the level's
     * build-limit, world-border and loaded checks, and every cell other than the anchor must be
     * air or a part already proven to this anchor and kind.
     */
    public static boolean canPlaceFull(class_1937 level,class_2338 anchor,class_2680 fullState){
        if(!isMachine(fullState)||!fullState.method_11654(FULL_SIZE))return false;
        for(class_2338 cell:occupiedCells(anchor,fullState))if(!level.method_24794(cell)||!level.method_8621().method_11952(cell)||!level.method_22340(cell)||(!cell.equals(anchor)&&!level.method_8320(cell).method_26215()&&!ownsPart(level,cell,anchor,kind(fullState))))return false;
        return entitiesClear(level,anchor,fullState);
    }

    /**
     * Combines the level's modification check for the player with the player's placement check
     * against the upward face using an empty item stack.
     */
    private static boolean playerMayBuildCell(class_1937 level,class_2338 pos,class_1657 player){
        return level.method_8505(player,pos)&&player.method_7343(pos,class_2350.field_11036,class_1799.field_8037);
    }

    /** Whole-footprint preflight using the vanilla block-place predicate for every cell. */
    public static boolean canPlayerPlaceFull(class_1937 level,class_2338 anchor,class_2680 state,class_1657 player){
        if(player==null||!canPlaceFull(level,anchor,state))return false;
        for(class_2338 cell:occupiedCells(anchor,state))if(!playerMayBuildCell(level,cell,player))return false;
        return true;
    }

    /**
     * Joins every cell's collision shape, moved to world coordinates, into one shape and asks the
     * level whether any entity intersects it, with no entity excluded.
     */
    private static boolean entitiesClear(class_1937 level,class_2338 anchor,class_2680 state){
        class_265 whole=class_259.method_1073();
        for(class_2338 cell:occupiedCells(anchor,state))whole=class_259.method_1084(whole,shape(state,cell.method_10059(anchor),true).method_1096(cell.method_10263(),cell.method_10264(),cell.method_10260()));
        return level.method_8611(null,whole);
    }

    /**
     * Resizing requires an owner, management rights, a closed machine and no active round, so a
     * running game never loses or gains cells mid-play.
     */
    public static boolean canResize(CasinoMachineBlockEntity machine,class_1657 player){return machine.usable(player)&&machine.canManage(player)&&machine.owner()!=null&&!machine.isOpen()&&machine.activeRound()==null;}

    /**
     * Used after every world write: the anchor must be loaded, still hold exactly the expected
     * state, and still hold the very same block entity instance, which must not be removed.
     */
    private static boolean anchorMatches(class_1937 level,class_2338 anchor,class_2680 expected,CasinoMachineBlockEntity owner){
        return owner!=null&&!owner.method_11015()&&isMachine(expected)&&level.method_22340(anchor)&&level.method_8320(anchor).equals(expected)&&level.method_8321(anchor)==owner;
    }

    /**
     * Shrinking only needs the compact collision shape to be free of entities; growing needs the
     * full world and player preflight.
     */
    private static boolean canChangeTo(CasinoMachineBlockEntity machine,class_1657 player,class_2680 target){
        var level=machine.method_10997();var anchor=machine.method_11016();if(level==null||!isMachine(target))return false;return!target.method_11654(FULL_SIZE)?entitiesClear(level,anchor,target):canPlayerPlaceFull(level,anchor,target,player);
    }

    /** Checks the whole resize with the same predicate as resize, without changing the world. */
    public static boolean canResizeNow(CasinoMachineBlockEntity machine,class_1657 player){
        if(!canResize(machine,player)||machine.method_10997()==null)return false;
        var state=machine.method_10997().method_8320(machine.method_11016());
        // The target state is the current state with the size flag flipped, which is the same
        // transition resize() attempts.
        return anchorMatches(machine.method_10997(),machine.method_11016(),state,machine)&&canChangeTo(machine,player,state.method_11657(FULL_SIZE,!state.method_11654(FULL_SIZE)));
    }

    /** Footprint change with exact part proofs and rollback; success is reported only after the final check. */
    public static boolean resize(CasinoMachineBlockEntity machine,class_1657 player){
        if(!canResize(machine,player)||machine.method_10997()==null)return false;
        class_1937 level=machine.method_10997();class_2338 anchor=machine.method_11016();var old=level.method_8320(anchor);
        if(!anchorMatches(level,anchor,old,machine))return false;
        boolean full=!old.method_11654(FULL_SIZE);var next=old.method_11657(FULL_SIZE,full);
        if(!canChangeTo(machine,player,next))return false;
        // The parts are recorded before the anchor changes, so a later shrink or rollback can
        // remove exactly these parts and no newer ones.
        List<PartProof> previous=ownedParts(level,anchor,kind(old));
        // Flag 3 is passed to the state write, as in every other state write in this class.
        if(!level.method_8652(anchor,next,3))return false;
        // If updates caused by the write replaced the anchor, the recorded parts are removed and
        // nothing is reported as changed.
        if(!anchorMatches(level,anchor,next,machine)){removeVerifiedParts(level,previous,List.of(),machine);return false;}
        // When growing fails, the old compact state is restored only if the anchor is still the
        // one just written; ensureParts has already removed the parts it proved. When shrinking,
        // all previously owned parts are removed.
        if(full){if(!ensureParts(level,anchor,next,player)){if(anchorMatches(level,anchor,next,machine))level.method_8652(anchor,old,3);return false;}}else removeVerifiedParts(level,previous,List.of(),machine);
        // The machine is marked dirty only after the anchor passes a final check.
        if(!anchorMatches(level,anchor,next,machine))return false;machine.method_5431();return true;
    }

    /**
     * Snapshot of a part at proof time: its position, the exact link instance, and the anchor and
     * kind it pointed to then; removal later compares against these values.
     */
    private record PartProof(class_2338 pos,FurniturePartBlockEntity link,class_2338 anchor,String kind){}

    private static PartProof proof(class_2338 pos,FurniturePartBlockEntity link){
        return new PartProof(pos.method_10062(),link,link.anchor().method_10062(),link.machineKind());
    }

    /**
     * Scans the 17 neighbours in X -1..1, Y 0..1 and Z -1..1. Since box() limits coordinates to
     * 0..2 and rotate() maps them into -1..2, every rotated footprint cell falls inside this
     * range.
     */
    private static List<PartProof> ownedParts(class_1937 level,class_2338 anchor,String kind){
        List<PartProof> result=new java.util.ArrayList<>();
        for(int x=-1;x<=1;x++)for(int y=0;y<=1;y++)for(int z=-1;z<=1;z++){
            class_2338 pos=anchor.method_10069(x,y,z);
            if(!pos.equals(anchor)&&level.method_22340(pos)&&ownsPart(level,pos,anchor,kind))result.add(proof(pos,(FurniturePartBlockEntity)level.method_8321(pos)));
        }
        return result;
    }

    /**
     * Removal is skipped on the client. The keep list protects cells that are still wanted.
     */
    private static void removeVerifiedParts(class_1937 level,List<PartProof> proofs,List<class_2338> keep,CasinoMachineBlockEntity expectedOwner){
        if(level.field_9236)return;
        // A part is removed only if the block and the link instance are unchanged since the proof
        // and the link still names the same anchor and kind. Its current owner must also be
        // missing or the expected machine, so a part another machine has claimed survives.
        for(PartProof proof:proofs)if(!keep.contains(proof.pos())&&level.method_22340(proof.pos())&&level.method_8320(proof.pos()).method_26204() instanceof FurniturePartBlock&&level.method_8321(proof.pos())==proof.link()&&proof.link().anchor().equals(proof.anchor())&&proof.link().machineKind().equals(proof.kind())){CasinoMachineBlockEntity currentOwner=resolveMachine(level,proof.pos());if(currentOwner==null||currentOwner==expectedOwner)level.method_8650(proof.pos(),false);}
    }

    /**
     * Shared failure exit: it removes every part proven so far, including existing parts gathered
     * at the start, and returns false.
     */
    private static boolean failedParts(class_1937 level,List<PartProof> proofs,CasinoMachineBlockEntity owner){removeVerifiedParts(level,proofs,List.of(),owner);return false;}

    public static boolean ensureParts(class_1937 level,class_2338 anchor,class_2680 state){return ensureParts(level,anchor,state,null);}

    /** Complete vanilla-equivalent preflight before the first part write; then create and bind parts, cleaning up on failure. */
    public static boolean ensureParts(class_1937 level,class_2338 anchor,class_2680 state,class_1657 actor){
        // Works only on the server and only for a full machine state; anything else is a plain
        // false with no world change.
        if(level.field_9236||!isMachine(state)||!state.method_11654(FULL_SIZE))return false;
        CasinoMachineBlockEntity owner=level.method_8321(anchor) instanceof CasinoMachineBlockEntity machine?machine:null;
        if(!anchorMatches(level,anchor,state,owner))return false;
        String kind=kind(state);List<PartProof> proofs=ownedParts(level,anchor,kind);List<class_2338> wanted=occupiedCells(anchor,state);
        // With an actor, the permission check covers every footprint cell before any part is
        // written, so a refusal leaves no half-built footprint.
        if(actor!=null)for(class_2338 cell:wanted)if(!playerMayBuildCell(level,cell,actor))return failedParts(level,proofs,owner);
        // Same world checks as canPlaceFull for each cell other than the anchor, repeated here
        // because tick() and afterPlacement() call this without going through the placement
        // preflight.
        for(class_2338 cell:wanted)if(!cell.equals(anchor)&&(!level.method_24794(cell)||!level.method_8621().method_11952(cell)||!level.method_22340(cell)||(!level.method_8320(cell).method_26215()&&!ownsPart(level,cell,anchor,kind))))return failedParts(level,proofs,owner);
        for(class_2338 cell:wanted){
            // Each part write can trigger block updates, so the anchor is checked again before
            // every cell.
            if(cell.equals(anchor))continue;if(!anchorMatches(level,anchor,state,owner))return failedParts(level,proofs,owner);
            if(actor!=null&&(!playerMayBuildCell(level,anchor,actor)||!playerMayBuildCell(level,cell,actor)))return failedParts(level,proofs,owner);
            boolean existing=ownsPart(level,cell,anchor,kind);
            // A cell that is not yet owned must still be air, and placing the part block must
            // succeed; otherwise the whole attempt is cleaned up.
            if(!existing&&(!level.method_8320(cell).method_26215()||!level.method_8652(cell,OreCasinoMod.FURNITURE_PART.method_9564(),3)))return failedParts(level,proofs,owner);
            if(!(level.method_8321(cell) instanceof FurniturePartBlockEntity link)||!(level.method_8320(cell).method_26204() instanceof FurniturePartBlock))return failedParts(level,proofs,owner);
            // A freshly placed part must still carry its default link, meaning an empty kind and
            // an anchor equal to its own cell, and its proof is recorded before binding so a
            // failure right after can remove it.
            if(!existing){if(!link.machineKind().isEmpty()||!link.anchor().equals(cell))return failedParts(level,proofs,owner);proofs.add(proof(cell,link));}else if(!ownsPart(level,cell,anchor,kind))return failedParts(level,proofs,owner);
            // Binding writes this anchor, kind and the anchor's facing into the part, which makes
            // ownsPart and resolveMachine accept it.
            if(!anchorMatches(level,anchor,state,owner))return failedParts(level,proofs,owner);link.bind(anchor,kind,state.method_11654(CasinoFurnitureBlock.FACING));proofs.add(proof(cell,link));
        }
        // After every wanted cell is bound, proven parts outside the current footprint are
        // removed, and the result reflects a last anchor check.
        if(!anchorMatches(level,anchor,state,owner))return failedParts(level,proofs,owner);removeVerifiedParts(level,proofs,wanted,owner);return anchorMatches(level,anchor,state,owner);
    }

    public static void afterPlacement(class_1937 level,class_2338 pos,class_2680 state){afterPlacement(level,pos,state,null,false);}
    public static void afterPlacement(class_1937 level,class_2338 pos,class_2680 state,class_1657 actor){afterPlacement(level,pos,state,actor,true);}

    /**
     * The actor-taking overload passes requiresActor true, so a null actor fails
     * canPlayerPlaceFull and the machine drops to compact; the no-actor overload skips the player
     * check.
     */
    private static void afterPlacement(class_1937 level,class_2338 pos,class_2680 state,class_1657 actor,boolean requiresActor){
        if(level.field_9236||!isMachine(state)||!state.method_11654(FULL_SIZE))return;
        CasinoMachineBlockEntity owner=level.method_8321(pos) instanceof CasinoMachineBlockEntity machine?machine:null;
        boolean allowed=!requiresActor||canPlayerPlaceFull(level,pos,state,actor);
        // If placement is refused or parts cannot be built, the anchor falls back to compact
        // instead of being left full without parts.
        if((!allowed||!ensureParts(level,pos,state,actor))&&anchorMatches(level,pos,state,owner))level.method_8652(pos,state.method_11657(FULL_SIZE,false),3);
    }

    /** Periodic repair of the full footprint; runs once every 20 ticks, staggered by position. */
    public static void tick(class_1937 level,class_2338 pos,class_2680 state){
        // Staggering adds the packed position to the game time; floorMod keeps negative packed
        // values in 0..19. For example, with a packed value of 7, the repair runs when the time is
        // 13, 33, 53 and so on.
        if(level.field_9236||!state.method_11654(FULL_SIZE)||Math.floorMod(level.method_8510()+pos.method_10063(),20)!=0)return;
        // Repair waits while any footprint cell is unloaded; otherwise ensureParts would fail at a
        // chunk edge and shrink the machine.
        for(class_2338 cell:occupiedCells(pos,state))if(!level.method_22340(cell))return;
        CasinoMachineBlockEntity owner=level.method_8321(pos) instanceof CasinoMachineBlockEntity machine?machine:null;
        // Uses the overload with no actor, so repair does not depend on any player's permissions;
        // on failure the machine drops to compact.
        if(!ensureParts(level,pos,state)&&anchorMatches(level,pos,state,owner))level.method_8652(pos,state.method_11657(FULL_SIZE,false),3);
    }

    /** Cleans up parts using the anchor's current state. */
    public static void cleanupParts(class_1937 level,class_2338 anchor){cleanupParts(level,anchor,level.method_8320(anchor));}

    /** Removes the verified parts around the anchor that belong to the given old state's kind. */
    public static void cleanupParts(class_1937 level,class_2338 anchor,class_2680 oldState){
        if(level.field_9236||!isMachine(oldState))return;
        CasinoMachineBlockEntity owner=level.method_8321(anchor) instanceof CasinoMachineBlockEntity machine?machine:null;
        // If the anchor no longer has a machine block entity, the expected owner is null, so only
        // parts that resolve to no machine at all are removed.
        removeVerifiedParts(level,ownedParts(level,anchor,kind(oldState)),List.of(),owner);
    }

    public static class_1269 open(class_1937 level,class_2338 pos,class_1657 player){
        // On the client this reports success without opening anything; menus are opened from the
        // server.
        if(level.field_9236)return class_1269.field_5812;
        CasinoMachineBlockEntity machine=resolveMachine(level,pos);
        if(machine==null||!machine.usable(player))return class_1269.field_5814;
        // Menus are keyed to the anchor position and the anchor's kind, so using any proven part
        // opens the same machine as using the anchor.
        class_2338 anchor=machine.method_11016();String path=kind(machine.method_11010());
        // Sneak-use is the owner's management chord; normal use is always the game access.
        if(player.method_5715()&&machine.canManage(player))player.method_17355(new class_747((id,inv,p)->new CasinoOwnerMenu(id,inv,machine),class_2561.method_43471("business.ore_casino.management")));
        else player.method_17355(new class_747((id,inv,p)->switch(path){
            case "slot_machine"->new SlotMachineMenu(id,inv,level,anchor);
            case "blackjack_machine"->new BlackjackMachineMenu(id,inv,level,anchor);
            case "roulette_machine"->new RouletteMachineMenu(id,inv,level,anchor);
            case "derby_machine"->new DerbyMachineMenu(id,inv,level,anchor);
            // Every kind other than the four listed above opens the ore hunt menu.
            default->new OreHuntMenu(id,inv,level,anchor);
        },class_2561.method_43471("menu.ore_casino."+path)));
        return class_1269.field_5812;
    }
}
