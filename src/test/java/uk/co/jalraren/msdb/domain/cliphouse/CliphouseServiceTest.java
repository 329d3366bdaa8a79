/*
 * Checks that the cliphouse service finds a member and a video by id and gives null for an id with
 * no row. It first recreates member "d_carol" and video "d_clip" in the database, using native SQL
 * for the video.
 */
package uk.co.jalraren.msdb.domain.cliphouse;

import static org.junit.jupiter.api.Assertions.*;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.utility.CliphouseUtils;

class CliphouseServiceTest {

	@Test
	void memberAndVideoById() throws Exception {
		CliphouseUtils utils = CliphouseUtils.getInstance();
		CliphouseService service = CliphouseService.getInstance();
		// Removing any member left by an earlier run lets createMember start clean.
		utils.deleteMember("d_carol");
		int memberId = utils.createMember("d_carol", "pw", "d_carol@example.test", "Carol", "Jones");
		Session session = service.getSession();
		session.beginTransaction();
		session.createNativeQuery("DELETE FROM cliphouse.videos WHERE title = 'd_clip'").executeUpdate();
		session.createNativeQuery("INSERT INTO cliphouse.videos (mem_id, title) VALUES (?, 'd_clip')").setParameter(1, memberId).executeUpdate();
		// LAST_INSERT_ID is per connection, so it is read in the same session, before commit, to
		// get the new video's id.
		long videoId = ((Number) session.createNativeQuery("SELECT LAST_INSERT_ID()").uniqueResult()).longValue();
		session.getTransaction().commit();

		assertEquals("d_carol", service.getMember(memberId).getUsername());
		assertEquals("d_clip", service.getVideo(videoId).getTitle());
		// -1 matches no row; null is expected rather than an exception.
		assertNull(service.getMember(-1));
		assertNull(service.getVideo(-1));
	}
}
