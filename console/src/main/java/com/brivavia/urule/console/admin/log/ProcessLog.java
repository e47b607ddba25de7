/*
 * Moves queued log records from URuleLogService into storage on a background schedule. init starts
 * a repeating task that polls a batch from the shared queue and fills in display names looked up
 * from groups, projects and packets. It then passes each record to the manager for its log type.
 * Login logs are stored as they are, while operation and knowledge logs are enriched first.
 */
package com.brivavia.urule.console.admin.log;

import com.brivavia.urule.console.database.manager.group.GroupManager;
import com.brivavia.urule.console.database.manager.log.KnowledgeLogManager;
import com.brivavia.urule.console.database.manager.log.LoginLogManager;
import com.brivavia.urule.console.database.manager.log.OperationLogManager;
import com.brivavia.urule.console.database.manager.packet.PacketManager;
import com.brivavia.urule.console.database.manager.project.ProjectManager;
import com.brivavia.urule.console.database.model.Group;
import com.brivavia.urule.console.database.model.KnowledgeLog;
import com.brivavia.urule.console.database.model.LoginLog;
import com.brivavia.urule.console.database.model.OperationLog;
import com.brivavia.urule.console.database.model.Packet;
import com.brivavia.urule.console.database.model.Project;
import com.brivavia.urule.console.database.model.URuleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProcessLog {
    /**
     * Each call builds a new executor with its own repeating task and keeps no reference to it, so
     * repeated calls add more drainers and none can be stopped from here.
     */
    public static void init(){
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
        // Fixed-rate runs of one task never overlap, so this task is the queue's single consumer
        // here.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // If run threw, the scheduled executor would suppress every later run, so catching
                // everything keeps logging alive.
                try{
                    // drain at most 200 queued logs per run
                    List<URuleLog> uRuleLogs = new ArrayList<>();
                    for(int i = 0;!URuleLogService.ins.isQueueEmpty() && i < 200;i++){
                        uRuleLogs.add(URuleLogService.ins.pollLog());
                    }
                    // An empty queue ends the run before any lookups.
                    if(uRuleLogs == null || uRuleLogs.isEmpty()){
                        return;
                    }
                    for(URuleLog uRuleLog : uRuleLogs){
                        if(uRuleLog instanceof LoginLog){
                            LoginLogManager.ins.add((LoginLog) uRuleLog);
                        }else if(uRuleLog instanceof OperationLog){
                            OperationLog operationLog = (OperationLog)uRuleLog;
                            // The group is always looked up, but the project lookup is skipped
                            // when the log has no project id.
                            Group group = GroupManager.ins.get(operationLog.getGroupId());
                            if(null != group){
                                operationLog.setGroupName(group.getName());
                            }
                            if(null != operationLog.getProjectId()){
                                Project project = ProjectManager.ins.get(operationLog.getProjectId());
                                if(null != project){
                                    operationLog.setProjectName(project.getName());
                                }
                            }
                            OperationLogManager.ins.add(operationLog);
                        }else if(uRuleLog instanceof KnowledgeLog){
                            KnowledgeLog knowledgeLog = (KnowledgeLog)uRuleLog;
                            // A knowledge log arrives with only its packet id, and its names and
                            // ids are filled from the packet, then the project, then the group.
                            Packet packet = PacketManager.ins.load(knowledgeLog.getKnowledgeId().longValue());
                            if(packet != null){
                                knowledgeLog.setKnowledgeName(packet.getName());
                                knowledgeLog.setProjectId(packet.getProjectId());
                                Project project = ProjectManager.ins.get(packet.getProjectId());
                                if(project != null){
                                    knowledgeLog.setGroupId(project.getGroupId());
                                    knowledgeLog.setProjectName(project.getName());
                                    Group group = GroupManager.ins.get(project.getGroupId());
                                    if(null != group){
                                        knowledgeLog.setGroupName(group.getName());
                                    }

                                }
                                // Stored only when the packet was found, so a log whose packet is
                                // gone is dropped, while a missing project or group only leaves
                                // those fields unset.
                                KnowledgeLogManager.ins.add(knowledgeLog);
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        },0,40, TimeUnit.MILLISECONDS);
    }

}
