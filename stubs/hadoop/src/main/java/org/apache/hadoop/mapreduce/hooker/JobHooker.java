// Stand-in for the JobHooker interface of the patched Hadoop that 006_hooker plugs into; no served
// Hadoop release has it. Members are the ones RedisTaskLogger implements.
package org.apache.hadoop.mapreduce.hooker;

import java.util.Set;

public interface JobHooker {
	void beginJob(String jobId);

	void finishJob(String jobId, String status);

	void logJobCounters(String jobId, String counterInfo);

	void logJobStatus(String jobId, String status);

	Set<String> getRunningJobs(String processId, String execDate);
}
