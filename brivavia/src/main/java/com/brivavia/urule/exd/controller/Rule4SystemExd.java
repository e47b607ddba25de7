/*
 * Reports how large a deployed knowledge packet is once compressed, in whole kilobytes, through
 * two GET routes that share one handler. The handler loads the deploy record by id, compresses its
 * content with Utils.compress, converts the byte count to KB and rounds up. It also looks the id
 * up in the knowledge cache and the packet cache. The two static helpers convert raw byte counts
 * to KB or MB.
 */
package com.brivavia.urule.exd.controller;

import com.brivavia.urule.Utils;
import com.brivavia.urule.console.cache.packet.PacketCache;
import com.brivavia.urule.console.cache.packet.PacketData;
import com.brivavia.urule.console.database.manager.packet.deploy.PacketDeployManager;
import com.brivavia.urule.console.database.model.PacketDeploy;
import com.brivavia.urule.exd.utils.Result;
import com.brivavia.urule.runtime.cache.CacheUtils;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统记录的数据
 *
 */
@RestController
@RequestMapping("/rest/exd/system")
public class Rule4SystemExd {


    @GetMapping({"/getPackSzie/{id}", "/getMemPackInfo"})
    public Result getPackSize(@PathVariable(value = "id", required = false) Long id) {
        // The "/getMemPackInfo" route has no id path variable, so id is null there and the call
        // returns success with no data.
        if (id != null) {
            PacketDeploy packetDeploy = PacketDeployManager.ins.load(id);
            if (packetDeploy != null) {
                String content = packetDeploy.getContent();
                byte[] bytes = Utils.compress(content);

                double resultSize = bytesToKB(bytes.length);

                // Rounds up to a whole KB. For example, 1536 compressed bytes give 1.5 and report
                // 2.0.
                double maxSize = Math.ceil(resultSize);
                System.out.println(resultSize);

                CacheUtils.getKnowledgeCache().getKnowledge(id + "");
                PacketData clientPacketData = PacketCache.ins.getPacket(id);
                if (clientPacketData != null) {
                    clientPacketData.getKnowledgePackageWrapper().getKnowledgePackage();
                }
                return Result.success(maxSize);
            } else {
                return Result.error("文件不存在！");
            }
        } else {
            return Result.success(null);
        }
    }


    /**
     * Divides as double so part-kilobytes are kept, e.g. 2560 bytes give 2.5.
     */
    public static double bytesToKB(long bytes) {
        return (double) bytes / 1024;
    }

    public static double bytesToMB(long bytes) {
        // The divisor 1024 * 1024 is int arithmetic, 1048576, and stays well within int range.
        return (double) bytes / (1024 * 1024);
    }


}
