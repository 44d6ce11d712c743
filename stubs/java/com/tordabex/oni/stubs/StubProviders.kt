// Registers the content-provider stand-ins (calendar and media store) with Robolectric, which
// has neither provider. Called by the start and the tests before anything queries them.
package com.tordabex.oni.stubs

import android.provider.CalendarContract
import android.provider.MediaStore
import org.robolectric.Robolectric

object StubProviders {

    fun install() {
        Robolectric.setupContentProvider(CalendarProviderStub::class.java, CalendarContract.AUTHORITY)
        Robolectric.setupContentProvider(MediaStoreProviderStub::class.java, MediaStore.AUTHORITY)
    }
}
