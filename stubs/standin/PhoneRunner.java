package standin;

import jp.rallerel.logic.common.dtmf.DtmfDetector;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, leaving DtmfDetector to the JVM's own class loader: its native library
 * (libDtmf) binds to one class loader, while Robolectric gives each configuration its own.
 */
public class PhoneRunner extends RobolectricTestRunner {

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(DtmfDetector.class)
                .build();
    }
}
