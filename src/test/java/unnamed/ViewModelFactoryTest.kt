/*
 * Checks how ViewModelFactory picks a provider from its class-keyed map: an exact key is used
 * first, otherwise the first registered entry whose class is a subtype of the requested one, and a
 * class matching neither way gets an IllegalArgumentException.
 */
package unnamed

import androidx.lifecycle.ViewModel
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import javax.inject.Provider

class ViewModelFactoryTest {
    open class BaseModel : ViewModel()
    class SubModel : BaseModel()
    class OtherModel : ViewModel()

    private val base = BaseModel()
    private val sub = SubModel()
    /**
     * SubModel is registered before BaseModel, and mapOf keeps insertion order, so asking for
     * ViewModel itself yields sub, while asking for BaseModel still yields base.
     */
    private val factory = ViewModelFactory(mapOf<Class<out ViewModel>, Provider<ViewModel>>(
        SubModel::class.java to Provider { sub },
        BaseModel::class.java to Provider { base }))

    @Test
    fun exactClassWinsOverSubtype() {
        assertSame(base, factory.create(BaseModel::class.java))
        assertSame(sub, factory.create(SubModel::class.java))
    }

    @Test
    fun supertypeTakesFirstRegisteredSubtype() {
        assertSame(sub, factory.create(ViewModel::class.java))
    }

    @Test
    fun unknownClassIsRefused() {
        val e = runCatching { factory.create(OtherModel::class.java) }.exceptionOrNull()
        assertTrue(e is IllegalArgumentException)
    }
}
