/*
 * Stand-in for the hosting platform's operation runner. It creates the plug-in bound to the
 * entity operation in operations.properties and calls its events in the platform's order:
 * entities with a fatal validator error drop out, enable and disable set the enable field, and
 * the change is stored only when beginOperationTransaction neither cancels nor throws.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OperationServiceHelper {

    private static final Properties BINDINGS = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            BINDINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static OperationResult executeOperate(String opKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        // Only one plug-in, from one binding, runs for each entity operation here, whereas the
        // platform lets an operation register several plug-ins in the entity's metadata.
        HRDataBaseOp plugin = createPlugin(entityNumber + "." + opKey);
        plugin.setOption(option);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugin.onAddValidators(validatorArgs);

        OperationResult result = new OperationResult();
        List<DynamicObject> passed = new ArrayList<>(Arrays.asList(dataEntities));
        for (HRDataBaseValidator validator : validatorArgs.getValidators()) {
            validator.setDataEntities(passed.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            validator.getFatalErrors().forEach((dataEntity, messages) -> {
                passed.remove(dataEntity.getDataEntity());
                messages.forEach(result::fail);
            });
        }
        DynamicObject[] entities = passed.toArray(new DynamicObject[0]);
        if (entities.length == 0) {
            return result;
        }
        if ("enable".equals(opKey) || "disable".equals(opKey)) {
            Arrays.stream(entities).forEach(entity -> entity.set("enable", "enable".equals(opKey) ? "1" : "0"));
        }

        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(entities);
        try {
            plugin.beginOperationTransaction(beginArgs);
        } catch (KDBizException e) {
            return result.fail(e.getMessage());
        }
        if (beginArgs.isCancelOperation()) {
            return result.fail("the operation was cancelled");
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        if ("delete".equals(opKey)) {
            List<Object> ids = Arrays.stream(entities).map(entity -> entity.get("id")).collect(Collectors.toList());
            helper.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
        } else {
            helper.save(entities);
        }
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(entities));
        return result;
    }

    private static HRDataBaseOp createPlugin(String binding) {
        String className = BINDINGS.getProperty(binding);
        if (className == null) {
            throw new IllegalArgumentException("no plug-in bound to " + binding);
        }
        try {
            return (HRDataBaseOp) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
