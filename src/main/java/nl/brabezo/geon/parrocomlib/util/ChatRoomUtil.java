/*
 * Derives display text for chat rooms from their REST primers: a room title, the other person's
 * avatar in a single room, the current user's own identity primer, and a notice comparing an
 * existing room's members with a proposed list. Members are matched against the signed-in identity
 * or role id read from Constants, so results depend on who is logged in. All methods are static
 * and keep no state.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.IdentityComparator;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RIdentityLinkedPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class ChatRoomUtil {

	/**
	 * Most first names written out in a multi-member title before the rest are summed up as a
	 * count.
	 */
	private static final int max_names = 2;

	/**
	 * Get the title of a chat room primer, or generate one from the member
	 * names if no title was set.
	 */
	public static String getTitle(RChatRoomPrimer chatRoomPrimer, boolean generateIfEmpty) {
		// A null primer gives an empty string; a null or empty title falls through to a generated
		// one.
		if (chatRoomPrimer == null) {
			return "";
		} else if (chatRoomPrimer.getTitle() != null && !"".equals(chatRoomPrimer.getTitle())) {
			return chatRoomPrimer.getTitle();
		} else {
			return generateMemberTitle(chatRoomPrimer);
		}

	}

	/**
	 * A FAMILY room is titled after its first child, so it needs at least one child; other rooms
	 * list the other active members. An empty result, as when the user is the only active member,
	 * becomes the chatroom_self text.
	 */
	public static String generateMemberTitle(RChatRoomPrimer chatRoomPrimer) {
		String title;
		if (chatRoomPrimer.getType() == RChatRoomType.FAMILY) {
			// A teacher gets the count of non-teacher members as the plural quantity and the
			// child's full name; a parent gets the teacher count and the child's first name.
			if (Constants.isTeacher()) {
				int num = chatRoomPrimer.getNumberOfMembers() - chatRoomPrimer.getNumberOfTeachers();
				title = Constants.getQuantityString(R.plurals.chatroom_family_teacher, num, chatRoomPrimer.getChildren()
					.get(0).getName());
			} else {
				int num = chatRoomPrimer.getNumberOfTeachers();
				title = Constants.getQuantityString(R.plurals.chatroom_family_parent, num, chatRoomPrimer.getChildren().get(0).getFirstname());
			}
		}
		else {
			// Get the other active members, ordered for display
			List<RIdentityLinkedPrimer> teachers = createTeacherList(chatRoomPrimer.getMembers());

			// Create title
			if (teachers.size() == 1) {
				// A single other member is shown by full name rather than first name.
				title = teachers.get(0).getName();

			} else {
				// Shows up to max_names names, plus one when exactly one would be left over, so a
				// single leftover is named instead of counted: 3 members give "A, B and C", 2 give
				// "A and B", and 5 give "A, B" followed by the plural text for 3 others.
				int numberToBeShown = teachers.size() > max_names ? max_names : teachers.size();
				int leftOverNumber = teachers.size() - numberToBeShown == 1 ? 1 : 0;
				numberToBeShown += leftOverNumber;
				title = "";

				for (RIdentityLinkedPrimer teacher : teachers.subList(0, numberToBeShown)) {
					int index = teachers.indexOf(teacher);

					if (index > 0) {
						// The last shown name gets the localized "and" only when at most one
						// member remains after it; with 4 members the result is "A, B" plus a
						// count of 2.
						String delimiter = (index == numberToBeShown - 1 && teachers.size() <= numberToBeShown + 1) ? " "
								+ Constants.getString(R.string.and) + " " : ", ";
						title += delimiter;
					}

					title += teacher.getFirstname();

				}
				// Reached only with four or more members; the count is size minus 2 because
				// exactly two names are shown then.
				if (teachers.size() > numberToBeShown + 1) {
					title += " " + Constants.getQuantityString(R.plurals.number_of_other_members, teachers.size() - 2, teachers.size() - 2);
				}
			}
		}
		if ("".equals(title)) {
			title = Constants.getString(R.string.chatroom_self);
		}
		return title;
	}

	/**
	 * Returns teacher and guardian identities of active members other than the current user; a
	 * member with a teacher identity counts as a teacher. Each group is sorted with
	 * IdentityComparator, then a teacher user sees guardians first and anyone else sees teachers
	 * first.
	 */
	private static List<RIdentityLinkedPrimer> createTeacherList(List<RChatRoomMember> members) {

		List<RIdentityLinkedPrimer> teachers = new ArrayList<>();
		List<RIdentityLinkedPrimer> guardians = new ArrayList<>();

		Long currentIdentityId = Constants.getIdentityId();

		for (RChatRoomMember member : members) {
			if (member.isActive()) {
				if ((member.getTeacher() != null && !member.getTeacher().identiteit().getId().equals(currentIdentityId))) {
					teachers.add(member.getTeacher());
				} else if (member.getGuardian() != null && !member.getGuardian().identiteit().getId().equals(currentIdentityId)) {
					guardians.add(member.getGuardian());
				}
			}
		}

		IdentityComparator identityComparator = new IdentityComparator<>();
		Collections.sort(teachers, identityComparator);
		Collections.sort(guardians, identityComparator);

		if (Constants.isTeacher()) {
			List<RIdentityLinkedPrimer> displayMembers = new ArrayList<>();
			displayMembers.addAll(guardians);
			displayMembers.addAll(teachers);

			return displayMembers;
		}
		else {
			List<RIdentityLinkedPrimer> displayMembers = new ArrayList<>();
			displayMembers.addAll(teachers);
			displayMembers.addAll(guardians);

			return displayMembers;
		}
	}

	/**
	 * Get the avatar url for a single person room.
	 */
	public static String getAvatarUrlForSingleRoom(RChatRoomPrimer chatRoomPrimer) {
		// Checks every member, active or not, and keeps the last non-self avatar found; null when
		// no other member has a teacher or guardian.
		Long currentIdentityId = Constants.getIdentityId();
		String avatarUrl = null;

		for (RChatRoomMember member : chatRoomPrimer.getMembers()) {
			if (member.getTeacher() != null && !member.getTeacher().identiteit().getId().equals(currentIdentityId)) {
				avatarUrl = member.getTeacher().getCachedAvatarUrl();
			} else if (member.getGuardian() != null && !member.getGuardian().identiteit().getId().equals(currentIdentityId)) {
				avatarUrl = member.getGuardian().getCachedAvatarUrl();
			}
		}
		return avatarUrl;
	}

	/**
	 * Takes the last member whose teacher or guardian is the current user and wraps it in an
	 * RIdentityPrimer whose links are replaced by one self link built from its identiteit link.
	 */
	public static RIdentityPrimer getMyIdentityPrimer(RChatRoomPrimer chatRoomPrimer) {
		Long currentIdentityId = Constants.getIdentityId();
		RIdentityLinkedPrimer mine = null;

		for (RChatRoomMember member : chatRoomPrimer.getMembers()) {
			if (member.getTeacher() != null && member.getTeacher().identiteit().getId().equals(currentIdentityId)) {
				mine = member.getTeacher();
			} else if (member.getGuardian() != null && member.getGuardian().identiteit().getId().equals(currentIdentityId)) {
				mine = member.getGuardian();
			}
		}

		RIdentityPrimer primer = new RIdentityPrimer(mine);
		ArrayList<Link> links = new ArrayList<>();
		links.add(Link.self(primer.getLink("identiteit").getId().longValue(), primer.getLink("identiteit").getHref()));
		primer.setLinks(links);

		return primer;
	}

	/**
	 * Compares the first existing room's members with the proposed members by identiteit id and
	 * lists, in bold, who would be added and who would be dropped. Needs at least one existing
	 * room with at least one child.
	 */
	public static SpannableStringBuilder createExistingMemberString(RExistingChatRooms existingRooms, List<RIdentityPrimer> members) {

		// The current user is skipped by matching each member's self id against the auth role id,
		// not the identity id.
		Long myIdentityId = Constants.getAuthRoleId();

		Map<Long, String> existingMembers = new HashMap<>();
		String admin = "";

		for (RChatRoomMember member : existingRooms.getExistingRooms().get(0).getMembers()) {
			Long id = null;
			String name = "";
			if (member.getGuardian() != null) {
				if (member.getGuardian().self().getId().equals(myIdentityId)) {
					continue;
				}
				id = member.getGuardian().identiteit().getId();
				name = member.getGuardian().getName();
			} else if (member.getTeacher() != null) {
				if (member.getTeacher().self().getId().equals(myIdentityId)) {
					continue;
				}
				id = member.getTeacher().identiteit().getId();
				name = member.getTeacher().getName();
			}

			if (member.isAdmin()) {
				admin = member.getTeacher().getName();
			}
			existingMembers.put(id, name);
		}

		Map<Long, String> newMembers = new HashMap<>();
		for (RIdentityPrimer member : members) {
			newMembers.put(member.identiteit().getId(), member.getName());
		}

		List<String> added = new ArrayList<>();
		// Names follow HashMap key order, so their order in the text is not fixed.
		for (Long id : newMembers.keySet()) {
			if (!existingMembers.containsKey(id)) {
				added.add(newMembers.get(id));
			}
		}

		List<String> removed = new ArrayList<>();
		for (Long id : existingMembers.keySet()) {
			if (!newMembers.containsKey(id)) {
				removed.add(existingMembers.get(id));
			}
		}

		String body = Constants.getString(R.string.existing_converation_body,
				existingRooms.getExistingRooms().get(0).getChildren().get(0).getName());

		SpannableStringBuilder titleBuilder = new SpannableStringBuilder(body);

		if (!added.isEmpty()) {
			boolean isTeacher = Constants.isTeacher();
			if (isTeacher) {
				titleBuilder.append(" " + Constants.getString(R.string.existing_chat_add) + " ");
			} else {
				titleBuilder.append(" " + Constants.getString(R.string.existing_chat_add_ask, admin)+ " ");
			}
			boolean first = true;
			for (String name : added) {

				if (!first) {
					// lastIndexOf puts the localized "and" before the final name: added A, B, C
					// give "A, B and C".
					String delimiter = added.lastIndexOf(name) == added.size() - 1 ? " " + Constants.getString(R.string.and) + " " : ", ";
					titleBuilder.append(delimiter);
				}
				titleBuilder.append(name);
				// The bold span covers only the name just appended.
				titleBuilder.setSpan(new StyleSpan(Typeface.BOLD), titleBuilder.length() - name.length(), titleBuilder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				first = false;
			}
			if (isTeacher) {
				titleBuilder.append(" " +  Constants.getString(R.string.existing_chat_appendix));
			} else {			
				titleBuilder.append(Constants.getString(R.string.existing_chat_add_ask_appendix));				
			}
		}

		if (!removed.isEmpty()) {
			titleBuilder.append(" " + Constants.getString(R.string.existing_chat_attention) + " ");

			boolean first = true;
			for (String name : removed) {
				if (!first) {
					// Removed names are joined the same way, but with a literal " en " before the
					// last.
					String delimiter = removed.lastIndexOf(name) == removed.size() - 1 ? " en " : ", ";
					titleBuilder.append(delimiter);
				}
				titleBuilder.append(name);
				titleBuilder.setSpan(new StyleSpan(Typeface.BOLD), titleBuilder.length() - name.length(), titleBuilder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				first = false;
			}
			titleBuilder.append(" " + Constants.getQuantityString(R.plurals.attention_extra_members, removed.size(), removed.size()));
		}

		return titleBuilder;

	}
}
