/*
 * Gives every Robolectric test that boots the app a fresh start by clearing process-wide state
 * after each test. The bus maps and every repository singleton are emptied in one teardown.
 */
package nl.brabezo.geon.parrocomlib;

import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.AnnounceEventRepo;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatMessageRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomMemberRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.parrocomlib.repo.ChildGuardianRepo;
import nl.brabezo.geon.parrocomlib.repo.GroupChildRepo;
import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.parrocomlib.repo.GuardianChildRepo;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.SystemNewsEventRepo;
import nl.brabezo.geon.parrocomlib.repo.TeacherRepo;
import nl.brabezo.geon.parrocomlib.repo.VolunteerRepo;

/**
 * Base of the tests that boot the app. Robolectric creates a new ParroApplication for each test in
 * one process, while the bus and the repositories are process-wide singletons: after each test the
 * app's objects leave the bus and the repositories are reset, as a new process would find them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Retrofit hands its callbacks to the main thread on Android's VM only; the app relies on it.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * JUnit runs this after every test in every subclass, including failed ones, so the next test
     * never sees the previous test's registrations or cached data.
     */
    @After
    public void releaseApplication() throws ReflectiveOperationException {
        // Everything the test registered (the app, its repositories, the screens it left open)
        // leaves the bus.
        for (String name : new String[] {"handlersByType", "producersByType"}) {
            // The bus offers no call that drops every subscriber, so its private maps are reached
            // by name; if the library renames them, getDeclaredField throws and each test fails in
            // teardown.
            Field field = Bus.class.getDeclaredField(name);
            // setAccessible lets the test read the field whatever its access modifier.
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getInstance())).clear();
        }
        // Every repository singleton is reset here; one that is not listed keeps its data into the
        // next test, which then depends on the order tests run in.
        AccountRepo.reset();
        OAuth2AccountRepo.reset();
        CalendarRepo.reset();
        ChatRoomRepo.reset();
        ChatMessageRepo.reset();
        AnnounceEventRepo.reset();
        GroupChildRepo.reset();
        ChildGuardianRepo.reset();
        ChatRoomMemberRepo.reset();
        VolunteerRepo.reset();
        GuardianChildRepo.reset();
        GroupRepo.reset();
        SystemNewsEventRepo.reset();
        TeacherRepo.reset();
    }
}
