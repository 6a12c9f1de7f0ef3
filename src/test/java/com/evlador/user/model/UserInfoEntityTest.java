package com.evlador.user.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in user outlives the process (sign-in) until reset() forgets it (logout, session expiry).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEntityTest {

    @Test
    public void storedUserOutlivesTheProcessUntilReset() throws Exception {
        // as LoginActivity.setToken does after a sign-in
        UserInfoEntity user = UserInfoEntity.getInstance();
        user.setToken("token-1");
        UserInfoEntity.getInstance().reset();
        UserInfoEntity.getInstance().setUserInfoVo(user).save();

        // a new process: nothing in memory, the device still holds the user
        Field instance = UserInfoEntity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("token-1", UserInfoEntity.getInstance().getToken());
        assertEquals("token-1", UserInfoEntity.getInstance().read().getToken());

        UserInfoEntity.getInstance().reset();
        assertNull(UserInfoEntity.getInstance().getToken());
        assertNull(UserInfoEntity.getInstance().read());
    }
}
